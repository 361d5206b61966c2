/*
 * An empty package-private class with no fields or methods.
 */
package com.nordaren.core.view.widget.timeline;

class TimeLinePlaceholder {}
