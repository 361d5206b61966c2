/*
 * Stands in for the camera SDK's config server (HTTPS POST /Client/Initconfig, what NetConfigManagerImpl
 * downloads) on 127.0.0.1: the server code of a country, the manager server's address (this machine), the camera
 * models and the network-type addresses. Its certificate is made once a run with the JDK's keytool, and the
 * phone (this JVM) trusts it. Starting it points NetConfigManagerImpl's config hosts and NetTypeResolver's test
 * host at this machine.
 */
package com.velrevia.stub.xm;

import com.nordaren.core.httpServer.NetConfigManagerImpl;
import com.nordaren.core.util.NetTypeResolver;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class XmConfigServer {

	/* The server codes the config names: China's and the rest of the world's. */
	public static final String SERVER_CODE = "cn01", SERVER_CODE_WORLD = "us01";
	private static final char[] PASS = "xmstandin".toCharArray();

	private static HttpsServer server;
	/* the requests answered, for the tests */
	public static volatile int requests;

	private XmConfigServer() {
	}

	public static synchronized int port() {
		ensureStarted();
		return server.getAddress().getPort();
	}

	public static synchronized void ensureStarted() {
		if (server != null)
			return;
		try {
			SSLContext ctx = context();
			HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
			HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
			s.setHttpsConfigurator(new HttpsConfigurator(ctx));
			s.createContext("/Client/Initconfig", XmConfigServer::initConfig);
			s.start();
			server = s;
		} catch (Exception e) {
			throw new IllegalStateException("xm config server: " + e, e);
		}
		String host = "127.0.0.1:" + server.getAddress().getPort();
		NetConfigManagerImpl.webConfigCn = host;
		NetConfigManagerImpl.webConfigEn = host;
		NetTypeResolver.testHost = "localhost";
	}

	/* A key pair and certificate for 127.0.0.1 and localhost, made by keytool; trusted by this JVM. */
	private static SSLContext context() throws Exception {
		// one for the JVM: each Robolectric sandbox has its own copy of this class, and the default factory that
		// the last copy started sets must trust every copy's server
		if (Boolean.getBoolean("xm.config.tls"))
			return SSLContext.getDefault();
		File dir = Files.createTempDirectory("xm-config").toFile();
		File ks = new File(dir, "server.p12");
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "xm", "-keyalg", "RSA", "-keysize", "2048",
				"-validity", "30", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1,dns:localhost", "-storetype",
				"PKCS12", "-keystore", ks.getPath(), "-storepass", new String(PASS), "-keypass", new String(PASS))
				.redirectErrorStream(true).start();
		p.getInputStream().readAllBytes();
		if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0)
			throw new IllegalStateException("keytool failed");
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(ks)) {
			store.load(in, PASS);
		}
		ks.delete();
		dir.delete();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, PASS);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(store);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		SSLContext.setDefault(ctx);
		System.setProperty("xm.config.tls", "true");
		return ctx;
	}

	/* Form fields version, code (the country) and key; answers the whole config for that country. */
	private static void initConfig(HttpExchange x) throws java.io.IOException {
		String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String country = "";
		for (String kv : body.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0 && kv.substring(0, i).equals("code"))
				country = URLDecoder.decode(kv.substring(i + 1), "UTF-8");
		}
		String host = "127.0.0.1:" + server.getAddress().getPort();
		JSONObject o = new JSONObject();
		try {
			o.put("domain", country.equalsIgnoreCase("CN") ? SERVER_CODE : SERVER_CODE_WORLD);
			o.put("server_ip", new JSONObject().put(SERVER_CODE, "127.0.0.1").put(SERVER_CODE_WORLD, "127.0.0.1")
					.put("webcn", host).put("weben", host));
			o.put("func_down_pps", new JSONArray().put(new JSONObject().put("ar", XmCloud.MODEL).put("ra", "1")));
			o.put("camera_type", new JSONArray().put(new JSONObject().put("model", XmCloud.MODEL).put("series", 1)));
			o.put("version", "1.0.0.1");
			o.put("net_type", new JSONObject().put("net_tel", "127.0.0.1"));
		} catch (org.json.JSONException e) {
			throw new IllegalStateException(e);
		}
		byte[] b = o.toString().getBytes(StandardCharsets.UTF_8);
		requests++;
		x.getResponseHeaders().set("Content-Type", "application/json");
		x.sendResponseHeaders(200, b.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(b);
		}
	}
}
