package com.valbetro.TribalWarsTD;

import com.sun.jna.Library;
import com.sun.jna.Native;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads what the engine stand-in prints: the test JVM's stderr is sent to a file once, and a
 * mark tells the lines printed since.
 */
public final class EngineLog {
	private interface LibC extends Library {
		int open(String path, int flags, int mode);

		int dup2(int oldFd, int newFd);
	}

	private static final File FILE = new File("target/engine.log");

	static {
		// dup2 on descriptor 2 redirects the process's stderr itself, so both native and Java
		// writes land in the file.
		LibC libc = Native.load("c", LibC.class);
		// O_WRONLY | O_CREAT | O_TRUNC | O_APPEND
		int fd = libc.open(FILE.getAbsolutePath(), 01 | 0100 | 01000 | 02000, 0644);
		libc.dup2(fd, 2);
	}

	private final long mMark;

	private EngineLog() {
		// A byte offset; the file only grows within a JVM, so later lines start here.
		mMark = FILE.length();
	}

	/** Lines the engine prints from now on. */
	public static EngineLog mark() {
		return new EngineLog();
	}

	/** The engine calls printed since the mark, without the "IdealWrap: " prefix. */
	public List<String> calls() {
		return calls("");
	}

	/** The calls since the mark that start with prefix. */
	public List<String> calls(String prefix) {
		List<String> calls = new ArrayList<String>();
		try (RandomAccessFile file = new RandomAccessFile(FILE, "r")) {
			file.seek(mMark);
			String line;
			// readLine reads bytes as Latin-1 characters, without UTF-8 decoding.
			while ((line = file.readLine()) != null) {
				if (line.startsWith("IdealWrap: " + prefix))
					calls.add(line.substring("IdealWrap: ".length()));
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		return calls;
	}
}
