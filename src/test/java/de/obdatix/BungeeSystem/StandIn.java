package de.obdatix.BungeeSystem;

import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

/**
 * The stand-in proxy (target/BungeeSystem-proxy.jar) as a child process in a folder of its own
 * under target/, with the plugin jar in its plugins/ folder, fed console lines.
 */
class StandIn {
	final Path dir;
	final File config;
	/**
	 * StringBuffer, because the reader thread appends while the test thread reads.
	 */
	private final StringBuffer output = new StringBuffer();
	private Process process;
	private Writer console;
	private Thread reader;

	StandIn() throws IOException {
		// A fresh folder per instance keeps config and plugin data apart between tests.
		dir = Files.createTempDirectory(Files.createDirectories(Paths.get("target", "standin")).toAbsolutePath(), "proxy");
		Files.createDirectories(dir.resolve("plugins"));
		Files.copy(Paths.get("target", "BungeeSystem.jar"), dir.resolve("plugins/BungeeSystem.jar"));
		config = dir.resolve("plugins/BungeeSystem/config.yml").toFile();
	}

	/** Writes plugins/BungeeSystem/config.yml: the one there (else the bundled one) with the changes. */
	StandIn settings(Consumer<Configuration> changes) throws IOException {
		ConfigurationProvider yaml = ConfigurationProvider.getProvider(YamlConfiguration.class);
		// Without a written config the bundled one is the base, so repeated calls add up their
		// changes.
		Configuration settings = yaml.load(config.exists() ? config : new File("src/main/resources/config.yml"));
		changes.accept(settings);
		config.getParentFile().mkdirs();
		yaml.save(settings, config);
		return this;
	}

	/** Starts the proxy and waits until the plugin has been enabled. */
	StandIn start() throws IOException {
		String classPath = Paths.get("target", "BungeeSystem-proxy.jar").toAbsolutePath() + File.pathSeparator
				+ Paths.get("target", "lib").toAbsolutePath() + File.separator + "*";
		process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				classPath, "net.md_5.bungee.BungeeCord").directory(dir.toFile()).redirectErrorStream(true).start();
		console = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
		reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					output.append(line).append('\n');
				}
			} catch (IOException e) {
				output.append(e).append('\n');
			}
		});
		// Daemon, so a hung proxy reader cannot keep the test JVM alive.
		reader.setDaemon(true);
		reader.start();
		return await("BungeeSystem von DevOne/DevTwo ist aktiviert.", 1);
	}

	StandIn send(String... lines) throws IOException {
		for (String line : lines) {
			console.write(line + "\n");
		}
		console.flush();
		return this;
	}

	/** Waits until the output holds the text the given number of times. */
	StandIn await(String text, int times) {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			// With limit -1 trailing empty pieces are kept, so n occurrences give n+1 pieces:
			// "xaya" split at "a" gives three.
			if (output.toString().split(Pattern.quote(text), -1).length > times) {
				return this;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		// fail throws AssertionError, so the return only satisfies the compiler.
		fail("no " + times + " times '" + text + "' in:\n" + output);
		return this;
	}

	/** Types "end" and returns all that the proxy printed. */
	String end() throws IOException, InterruptedException {
		send("end");
		// Closing standard input also ends the proxy's read loop with end of input.
		console.close();
		if (!process.waitFor(20, TimeUnit.SECONDS)) {
			process.destroyForcibly();
		}
		// Joining the reader makes sure the last printed lines are in output.
		reader.join(5000);
		return output.toString();
	}

	/** What the player received, in order, in the given output. */
	static List<String> received(String output, String player) {
		List<String> messages = new ArrayList<>();
		for (String line : output.split("\n")) {
			if (line.startsWith("[" + player + "] ")) {
				// Drops "[", the name, "]" and the space: "[Bob] hi" gives "hi".
				messages.add(line.substring(player.length() + 3));
			}
		}
		return messages;
	}
}
