package i2.dedup.repo2

import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.nio.charset.StandardCharsets.{US_ASCII, UTF_8}
import java.nio.file.{Files, Path, StandardOpenOption}

import i2.dedup.ShaHash
import i2.dedup.util.Logging

/**
 * The repository password. A data file records the hex SHA-1 of the password its chunks are
 * encrypted with (`<repository>/../hashFile.si3` holds the one in use); without a password chunks
 * are stored unencrypted and the hash is empty.
 */
object Encryption extends Logging {
  import Constants._

  @volatile private[this] var password: Option[String] = None
  @volatile private[this] var oldPassword: Option[String] = None
  @volatile private[this] var secretFile: Option[Path] = None
  /** The password hash the current data file was started with. */
  private[this] var checkedHash: Option[String] = None

  /**
   * Sets the password (and the one it replaces, while data files of both exist) and writes the
   * new password's hash to `secret`, or removes it when there is no password.
   */
  def init(secret: Path, newPassword: Option[String], previousPassword: Option[String]): Unit = synchronized {
    password = newPassword.filter(_.nonEmpty)
    oldPassword = previousPassword.filter(_.nonEmpty)
    secretFile = Some(secret)
    if (password.isDefined) Files.write(secret, hash1HexNew.getBytes(US_ASCII))
    else Files.deleteIfExists(secret)
  }

  /** The key of chunks written now: the password, or "" for none. */
  def activeKey: String = password.getOrElse("")

  def bGotPasswd: Boolean = password.isDefined

  def bGotSecretFile: Boolean = secretFile.exists(Files.exists(_))

  def getCryptHashFull: Option[Array[Byte]] = password.map(sha1)

  def getCryptHashOldFull: Option[Array[Byte]] = oldPassword.map(sha1)

  def hash1HexNew: String = getCryptHashFull.map(Hexer(_)).getOrElse("")

  def sEncodingStatus: String =
    if (password.isEmpty) "Not encrypted"
    else if (oldPassword.isDefined) "Encrypted, data files of the previous password remain"
    else "Encrypted"

  /**
   * False once when the password changed since the last call, so that the next page goes to a
   * new data file, which then holds chunks of one password only.
   */
  def checkPassword: Boolean = synchronized {
    val same = checkedHash.forall(_ == hash1HexNew)
    checkedHash = Some(hash1HexNew)
    same
  }

  /** The password hash kept in the file `p`, or "" when there is none. */
  def getHash(p: Path): String =
    if (Files.isRegularFile(p)) new String(Files.readAllBytes(p), US_ASCII).trim else ""

  def compareWithActiveHash(s: String): Boolean = s == hash1HexNew

  /** The password hash recorded in the header of data file `p`, or "". */
  def getPasswordHashFromDDL(p: Path): String =
    new String(readHeader(p, HDR_SIZE - PSWD_HASH_SIZE, PSWD_HASH_SIZE), US_ASCII).takeWhile(_ != 0)

  /** The ddl version of data file `p` as `major << 8 | minor`; 0 before its header is written. */
  def getDDLVersion(p: Path): Int = {
    val v = readHeader(p, HDR_SIZE - PSWD_HASH_SIZE - 2, 2)
    (v(0) & 0xff) << 8 | (v(1) & 0xff)
  }

  /** True when data file `p` was finished: its header holds a chunk. */
  def isDdlHeaderWritten(p: Path): Boolean =
    readHeader(p, 0, 1)(0) == DefaultFormatter.CHUNK_MAGIC

  private[this] def readHeader(p: Path, at: Long, n: Int): Array[Byte] = {
    val c = FileChannel.open(p, StandardOpenOption.READ)
    try {
      val b = ByteBuffer.allocate(n)
      c.read(b, at)
      b.array()
    } finally c.close()
  }

  private[this] def sha1(s: String) = ShaHash(s.getBytes(UTF_8)).value
}
