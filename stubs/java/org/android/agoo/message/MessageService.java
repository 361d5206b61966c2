/* Stands in for Agoo's MessageService (bundled with the Aliyun push SDK); the app only passes null for it. */
package org.android.agoo.message;

public class MessageService {
}
