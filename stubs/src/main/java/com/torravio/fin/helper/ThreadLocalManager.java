// Stand-in for the host's thread-local context: the stand-ins keep no such context, so both calls do nothing.
package com.torravio.fin.helper;

public class ThreadLocalManager {

	public static void fillThreadLocal() {
	}

	public static void cleanThreadLocal() {
	}
}
