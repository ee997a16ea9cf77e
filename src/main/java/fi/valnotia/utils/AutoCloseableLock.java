package fi.valnotia.utils;

import java.util.concurrent.locks.Lock;

/**
 * Holds a lock for a try-with-resources block: the lock is taken when the object is created and
 * released on close.
 */
public class AutoCloseableLock implements AutoCloseable {

	private final Lock lock;

	public AutoCloseableLock(final Lock lock) {
		this.lock = lock;
		lock.lock();
	}

	@Override
	public void close() {
		lock.unlock();
	}
}
