package app.crypto;

/**
 * CRC-32 checksum (the JDK's) under the package's Checksum interface.
 */
class Crc32 extends java.util.zip.CRC32 implements Checksum
{
}
