package com.selbenix.sdk.control;

import com.selbenix.sdk.util.io.StringUtils;

import org.junit.Test;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;

/* Registering and resetting a password by phone and by e-mail as the account screens call the SDK (HTTP), then
 * logging in (TCP). */
public class CloudAccountTest extends CloudTestBase {

    @Override
    protected int httpPort() {
        return 80;
    }

    /* The verify code or link of the last SMS or mail. */
    private String last(String regex) {
        String[] message = cloud.outbox().get(cloud.outbox().size() - 1);
        Matcher m = Pattern.compile(regex).matcher(message[1]);
        assertEquals(true, m.find());
        return m.group(1);
    }

    private void loginAnswers(int code, String user, String pwd) throws InterruptedException {
        sdk.login(user, StringUtils.encryptPwd(pwd));
        assertEquals(code, await("didSuperLogin")[1]);
    }

    @Test
    public void registerByPhoneWithTheTextedCode() throws Exception {
        sdk.getRegistVerifyCode("13700000000");
        assertEquals(0, await("didGetRegistVerifyCode")[1]);
        sdk.registByPhone("13700000000", "abc123", last("(\\d{6})"));
        assertEquals(0, await("didRegistByPhone")[1]);
        loginAnswers(0, "13700000000", "abc123");
    }

    @Test
    public void registerRefusesAKnownNumberAndAWrongCode() throws Exception {
        sdk.getRegistVerifyCode("13800138000");
        assertEquals(1, await("didGetRegistVerifyCode")[1]);
        sdk.getRegistVerifyCode("13700000000");
        assertEquals(0, await("didGetRegistVerifyCode")[1]);
        String code = last("(\\d{6})");
        sdk.registByPhone("13700000000", "abc123", (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        assertEquals(2, await("didRegistByPhone")[1]);
        loginAnswers(1, "13700000000", "abc123");
    }

    @Test
    public void resetByPhoneWithTheTextedCode() throws Exception {
        sdk.getResetVerifyCode("13700000000");
        assertEquals(101, await("didGetResetVerifyCode")[1]);
        sdk.getResetVerifyCode("13800138000");
        assertEquals(0, await("didGetResetVerifyCode")[1]);
        sdk.resetByPhone("13800138000", "new456", last("(\\d{6})"));
        assertEquals(0, await("didResetByPhone")[1]);
        loginAnswers(2, "13800138000", "123456");
        loginAnswers(0, "13800138000", "new456");
    }

    @Test
    public void registerAndResetByEmailTakeEffectThroughTheMailedLink() throws Exception {
        sdk.registByEmail("ann@mail.example", "pw1234");
        assertEquals(0, await("didRegistByEmail")[1]);
        loginAnswers(1, "ann@mail.example", "pw1234");
        new URL(last("(http://\\S+)")).openStream().close();
        loginAnswers(0, "ann@mail.example", "pw1234");
        sdk.resetByEmail("ann@mail.example", "pw5678");
        assertEquals(0, await("didResetByEmail")[1]);
        loginAnswers(0, "ann@mail.example", "pw1234");
        new URL(last("(http://\\S+)")).openStream().close();
        loginAnswers(0, "ann@mail.example", "pw5678");
    }
}
