package com.zenbetra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.galaxy.framework.util.FileUtils;
import com.zenbetra.db.DBPool;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.cert.CertificateFactory;
import java.sql.Connection;
import java.sql.ResultSet;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipFile;

/**
 * Test data of the jobs, in the test working folder (target/test-work) and the test database: the pending users
 * alice and bob, the online game 1 pending for both, the offline game 2 pending for alice, their input files, and a
 * signing key.
 */
public final class Fixtures {
	/**
	 * Seconds since the epoch. This is written into the c_game_file rows and also gives the games
	 * folder, so the two always match.
	 */
	static final long CREATE_DATE = 1700000000L;
	/**
	 * Provider file with placeholder values "old", which a build must replace. Each key is on its
	 * own line.
	 */
	static final String PROVIDER = "PROVIDER_ID 1\nLINK old\nREF_CODE old\n";
	/**
	 * Every key gets the value "old" in the manifest. assertBuilt expects all four rewritten,
	 * including the lower-case refcode.
	 */
	static final String[] KEYS = { "PROVIDER_ID", "SOCKET_PORT", "LINK_UPDATE", "refcode" };

	public static void reset() throws Exception {
		// Clears build output from earlier runs so assertBuilt sees only this run's files.
		FileUtils.deleteDir("www");
		// isBuild is left to the column default. The tests read 0 as pending, so all three
		// c_build_game rows start pending.
		sql("DELETE FROM c_user", "DELETE FROM c_game", "DELETE FROM c_build_game", "DELETE FROM c_game_file",
				"INSERT INTO c_user (id, username, refCode) VALUES (1, 'alice', 'RA'), (2, 'bob', 'RB')",
				"INSERT INTO c_game (id, isOnline) VALUES (1, 1), (2, 0)",
				"INSERT INTO c_build_game (userId, gameId) VALUES (1, 1), (2, 1), (1, 2)",
				"INSERT INTO c_game_file (gameId, filename, extension, create_date) VALUES (1, 'game.jar', 'jar', "
						+ CREATE_DATE + "), (1, 'game.jad', 'jad', " + CREATE_DATE + "), (1, 'game.apk', 'apk', "
						+ CREATE_DATE + "), (2, 'game.jar', 'jar', " + CREATE_DATE + ")");
		makeFiles("apps", "app", PROVIDER, KEYS);
		// The folder is year/MMdd of CREATE_DATE in the system time zone, so the day part can
		// differ between machines in different zones.
		makeFiles("games/" + DateTimeFormatter.ofPattern("yyyy/MMdd").withZone(ZoneId.systemDefault())
				.format(Instant.ofEpochSecond(CREATE_DATE)), "game", PROVIDER, KEYS);
		// The key, certificate and signapk link are made once per working folder. To regenerate
		// them, remove key.pk8 and signapk.jar together, or creating the link fails.
		if (!Files.exists(Paths.get("key.pk8"))) {
			run("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", "key.pem", "-out",
					"certificate.pem", "-days", "1", "-subj", "/CN=test");
			// Unencrypted PKCS#8 DER form of the key, for signapk.
			run("openssl", "pkcs8", "-topk8", "-inform", "PEM", "-outform", "DER", "-in", "key.pem", "-out",
					"key.pk8", "-nocrypt");
			Files.createSymbolicLink(Paths.get("signapk.jar"), Paths.get("/usr/share/signapk/signapk.jar"));
		}
	}

	/**
	 * JAR whose manifest holds the keys given, JAD, and an APK made with aapt whose provider.txt holds provider
	 */
	public static void makeFiles(String dir, String name, String provider, String... manifestKeys) throws Exception {
		// apk/ is a scratch folder with fixed names that every call overwrites, so calls must not
		// overlap.
		Files.createDirectories(Paths.get("apk/res/drawable"));
		Files.createDirectories(Paths.get(dir));
		Manifest manifest = new Manifest();
		Attributes attributes = manifest.getMainAttributes();
		attributes.putValue("Manifest-Version", "1.0");
		for (String key : manifestKeys) {
			attributes.putValue(key, "old");
		}
		new JarOutputStream(new FileOutputStream(dir + "/" + name + ".jar"), manifest).close();
		// assertBuilt expects exactly these three lines back, with both URLs rewritten.
		Files.writeString(Paths.get(dir, name + ".jad"), "MIDlet-Name: " + name + "\nMIDlet-Jar-URL: old\nLINK_UPDATE: old\n");
		Files.writeString(Paths.get("apk/AndroidManifest.xml"),
				"<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"com.example." + name + "\"/>");
		Files.writeString(Paths.get("apk/res/drawable/provider.txt"), provider);
		// The APK comes out unsigned. provider.txt ends up at res/drawable/provider.txt, where
		// assertBuilt reads it.
		run("aapt", "package", "-f", "-M", "apk/AndroidManifest.xml", "-S", "apk/res", "-F", dir + "/" + name + ".apk");
	}

	private static void run(String... command) throws Exception {
		// Tool output goes to the test log. A nonzero exit fails with the command as the message.
		assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor(), String.join(" ", command));
	}

	public static void sql(String... statements) throws Exception {
		try (Connection conn = DBPool.getConnection()) {
			for (String statement : statements) {
				// Auto-commit applies each statement on its own, so a failure leaves the earlier
				// statements applied.
				conn.createStatement().executeUpdate(statement);
			}
		}
	}

	public static int count(String query) throws Exception {
		try (Connection conn = DBPool.getConnection()) {
			ResultSet rs = conn.createStatement().executeQuery(query);
			// The query must return a row. A SUM over no rows gives SQL NULL, which getInt reads
			// as 0.
			rs.next();
			return rs.getInt(1);
		}
	}

	/**
	 * Asserts the personalised JAR, JAD and signed APK of name in the folders of alice and bob (plus subfolder)
	 */
	public static void assertBuilt(String subfolder, String name, String apkProviderId) throws Exception {
		for (String[] user : new String[][] { { "alice", "RA" }, { "bob", "RB" } }) {
			String folder = user[0] + subfolder, refCode = user[1];
			// Example: bob with subfolder "/game" and name "game" gives a link ending in
			// upload/user/bob/game/game.
			String link = "http://localhost/upload/user/" + folder + "/" + name;
			Path dir = Paths.get("www/upload/user", folder);
			try (JarFile jar = new JarFile(dir.resolve(name + ".jar").toFile())) {
				Attributes attributes = jar.getManifest().getMainAttributes();
				assertEquals(List.of("59", "6600", link + ".jar", refCode), List.of(attributes.getValue("PROVIDER_ID"),
						attributes.getValue("SOCKET_PORT"), attributes.getValue("LINK_UPDATE"), attributes.getValue("refcode")));
			}
			// Exact list, so an extra or reordered JAD line fails.
			assertEquals(List.of("MIDlet-Name: " + name, "MIDlet-Jar-URL: " + link + ".jar", "LINK_UPDATE: " + link + ".jar"),
					Files.readAllLines(dir.resolve(name + ".jad")));
			try (ZipFile apk = new ZipFile(dir.resolve(name + ".apk").toFile());
					FileInputStream certificate = new FileInputStream("certificate.pem")) {
				// apkProviderId depends on the caller: "59" for the crontab jobs, "0" for the app
				// timer task.
				assertEquals(List.of("PROVIDER_ID " + apkProviderId, "LINK " + link + ".apk", "REF_CODE " + refCode),
						new String(apk.getInputStream(apk.getEntry("res/drawable/provider.txt")).readAllBytes()).lines().toList());
				CertificateFactory x509 = CertificateFactory.getInstance("X.509");
				// The signature must be in META-INF/CERT.RSA, and its first certificate must equal
				// certificate.pem.
				assertEquals(x509.generateCertificate(certificate),
						x509.generateCertificates(apk.getInputStream(apk.getEntry("META-INF/CERT.RSA"))).iterator().next(),
						"signed with certificate.pem");
			}
			// Working-folder leftovers named name or name.apk must be gone after each build.
			assertFalse(Files.exists(Paths.get(name)) || Files.exists(Paths.get(name + ".apk")), "decompiled folder or unsigned APK left");
		}
	}
}
