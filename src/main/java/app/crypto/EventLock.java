package app.crypto;

/**
 * Task a session is working on.
 */
class EventLock {
}
