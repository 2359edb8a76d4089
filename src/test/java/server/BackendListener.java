/*
 * Runs server.BackendServer in a child JVM for the whole test run. testRunStarted waits until
 * nothing answers on loopback port 80, launches the process, then waits until it answers there.
 * testRunFinished kills it. The server field is the one process both callbacks share.
 */
package server;

import java.io.File;
import java.net.Socket;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Starts the backend stand-in (stubs/server) in a process of its own for the test run (surefire's listener),
 * once no other run's stand-in holds its ports, and stops it at the end.
 */
public class BackendListener extends RunListener {

	private Process server;

	@Override
	public void testRunStarted(Description description) throws Exception {
		// Another run's stand-in (of other code, maybe) holds the ports: wait for it to end. When two runs start
		// theirs at once, the one that could not bind the ports ends at once: that run waits again.
		for (int attempt = 0; attempt < 20 && (server == null || !server.isAlive()); attempt++) {
			// Waits at most 6000 × 100 ms, ten minutes, for whoever holds port 80 to let go.
			for (int i = 0; i < 6000 && serving(); i++) {
				Thread.sleep(100);
			}
			String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
			// The child's classpath, data directory and keystore are read from this JVM's system
			// properties, and its output goes to this run's console.
			server = new ProcessBuilder(java, "-cp", System.getProperty("backend.classes"),
					"-Dbackend.dir=" + System.getProperty("backend.dir"), "-Dbackend.parentWatch=true",
					"-Dbackend.keystore=" + System.getProperty("javax.net.ssl.trustStore"),
					"server.BackendServer").redirectOutput(ProcessBuilder.Redirect.INHERIT)
					.redirectError(ProcessBuilder.Redirect.INHERIT).start();
			// Gives the new process up to 100 × 100 ms, ten seconds, to answer, and stops early if
			// it has exited.
			for (int i = 0; i < 100 && server.isAlive() && !serving(); i++) {
				Thread.sleep(100);
			}
			Thread.sleep(500);
		}
	}

	@Override
	public void testRunFinished(Result result) {
		if (server != null) {
			// A new process is launched only after the previous one has died, so the last one
			// launched is the only one left to stop.
			server.destroy();
		}
	}

	private static boolean serving() {
		try {
			// Serving means a TCP connect to port 80 succeeds. Any exception, whether refused or
			// otherwise, counts as not serving.
			new Socket("127.0.0.1", 80).close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
