/*
 * Reads and writes the bucket's objects under a fixed key prefix for the S3 mirror. Every name
 * passes through key, so callers work with prefix-relative names. Files up to partSize bytes go up
 * in one put; larger ones go up as a multipart upload whose parts run on the instance's own thread
 * pool. Downloads land in a temporary file first and are then moved into place. The S3 client and
 * the pool are shared by all calls and released only by close, which must come last.
 */
package i2.dedup.streaming.s3

import java.io.RandomAccessFile
import java.net.URI
import java.nio.file.{Files, Path, StandardCopyOption}
import java.util.concurrent.{Callable, ExecutionException, Executors}

import com.twitter.concurrent.NamedPoolThreadFactory
import i2.dedup.streaming.thrift.S3FileMeta
import i2.dedup.util.Logging
import software.amazon.awssdk.auth.credentials.{AwsBasicCredentials, DefaultCredentialsProvider, StaticCredentialsProvider}
import software.amazon.awssdk.core.checksums.{RequestChecksumCalculation, ResponseChecksumValidation}
import software.amazon.awssdk.core.sync.RequestBody
import software.amazon.awssdk.regions.Region
import software.amazon.awssdk.services.s3.{S3Client, S3Configuration}
import software.amazon.awssdk.services.s3.model._

import scala.collection.JavaConverters._

/**
 * The bucket below the settings' prefix, through the AWS SDK's S3 client. Names given here ("data/<file>") are
 * relative to the prefix.
 */
class S3Store(s: S3Settings) extends Logging {
  /**
   * Trims slashes and ends a non-empty prefix with one: "/backups/si3/" becomes "backups/si3/", so
   * key("data/x") is "backups/si3/data/x". A prefix of "" or "/" gives "", which keeps keys from
   * starting with a slash.
   */
  private[this] val root = s.prefix.stripPrefix("/").stripSuffix("/") match {
    case "" => ""
    case p => p + "/"
  }

  private[this] val client: S3Client = {
    val b = S3Client.builder()
      .region(Region.of(s.region))
      // path-style requests; bodies signed whole, as S3-compatible servers may store aws-chunked bodies as they come
      .serviceConfiguration(S3Configuration.builder().pathStyleAccessEnabled(true).chunkedEncodingEnabled(false).build())
      // only the checksums S3 asks for: S3-compatible servers may not know the newer trailing checksums
      .requestChecksumCalculation(RequestChecksumCalculation.WHEN_REQUIRED)
      .responseChecksumValidation(ResponseChecksumValidation.WHEN_REQUIRED)
      .credentialsProvider(
        if (s.accessKey.isEmpty) DefaultCredentialsProvider.builder().build()
        else StaticCredentialsProvider.create(AwsBasicCredentials.create(s.accessKey, s.secretKey)))
    // The endpoint is replaced only when one is configured.
    if (s.endpoint.nonEmpty) b.endpointOverride(URI.create(s.endpoint))
    b.build()
  }

  /**
   * At least 1, because a step of 0 in uploadParts' range would throw: an uploadPartSize of 0 or
   * less becomes 1.
   */
  private[this] val partSize = math.max(1, s.uploadPartSize)
  private[this] val parts =
    Executors.newFixedThreadPool(math.max(1, s.uploadParallelism), new NamedPoolThreadFactory("S3-upload", true))

  def key(name: String): String = root + name

  /** Creates the bucket when it is missing and create is set; fails when it is missing otherwise. */
  def checkBucket(create: Boolean): Unit =
    // A bucket that answers HEAD needs nothing. Any other error, including a 404 without create,
    // propagates to the caller.
    try client.headBucket(HeadBucketRequest.builder().bucket(s.bucket).build())
    catch {
      case e: S3Exception if e.statusCode == 404 && create =>
        logger.info("Creating bucket {}", s.bucket)
        client.createBucket(CreateBucketRequest.builder().bucket(s.bucket).build())
    }

  /** The files in folder dir ("data", "trash/object", ...), by name within it. */
  def list(dir: String): Seq[S3FileMeta] = {
    // The trailing slash keeps "data" from matching keys such as "database/x". With root "r/" and
    // dir "trash", the key "r/trash/object/abc" becomes "object/abc" and is dropped by the filter
    // below, as it lies in a subfolder.
    val p = key(dir + "/")
    client.listObjectsV2Paginator(ListObjectsV2Request.builder().bucket(s.bucket).prefix(p).build())
      .contents().asScala.toList
      .map(o => S3FileMeta(o.key.substring(p.length), Some(o.size.longValue), Some(o.lastModified.toEpochMilli)))
      .filterNot(_.name.contains('/'))
  }

  def upload(file: Path, name: String): Unit = {
    val size = Files.size(file)
    // A file of exactly partSize bytes still goes up in one put.
    if (size <= partSize) client.putObject(request(name), RequestBody.fromFile(file))
    else uploadParts(file, size, key(name))
  }

  private[this] def request(name: String) = PutObjectRequest.builder().bucket(s.bucket).key(key(name)).build()

  /** A multipart upload: each part is read and sent by one of the uploadParallelism threads. */
  private[this] def uploadParts(file: Path, size: Long, k: String): Unit = {
    // The upload id ties the parts together and is needed to complete or abort them.
    val id = client.createMultipartUpload(CreateMultipartUploadRequest.builder().bucket(s.bucket).key(k).build()).uploadId
    try {
      // With size 25 and partSize 10 the offsets are 0, 10 and 20, sent as part numbers 1, 2 and 3
      // (S3 numbers parts from 1) with 10, 10 and 5 bytes.
      val done = (0L until size by partSize.toLong).zipWithIndex.map { case (at, i) =>
        parts.submit(new Callable[CompletedPart] {
          def call(): CompletedPart = {
            // The length is at most partSize, an Int, so toInt cannot overflow.
            val bytes = new Array[Byte](math.min(partSize.toLong, size - at).toInt)
            // Each task opens the file itself, so parallel seeks never move one another's
            // position.
            val f = new RandomAccessFile(file.toFile, "r")
            try { f.seek(at); f.readFully(bytes) } finally f.close()
            val tag = client.uploadPart(UploadPartRequest.builder().bucket(s.bucket).key(k).uploadId(id)
              .partNumber(i + 1).build(), RequestBody.fromBytes(bytes)).eTag
            CompletedPart.builder().partNumber(i + 1).eTag(tag).build()
          }
        })
      }.map { f => try f.get catch { case e: ExecutionException => throw e.getCause } }
      // The futures are read back in submission order, so the completed parts are listed by
      // ascending part number.
      client.completeMultipartUpload(CompleteMultipartUploadRequest.builder().bucket(s.bucket).key(k).uploadId(id)
        .multipartUpload(CompletedMultipartUpload.builder().parts(done.asJava).build()).build())
    } catch {
      // Any failure, including an unwrapped part failure, aborts the upload id before it is
      // rethrown.
      case e: Throwable =>
        client.abortMultipartUpload(AbortMultipartUploadRequest.builder().bucket(s.bucket).key(k).uploadId(id).build())
        throw e
    }
  }

  /** Downloads name into dest through a file in tmp, so dest appears whole or not at all. */
  def download(name: String, dest: Path, tmp: Path): Unit = {
    Files.createDirectories(tmp)
    // tmp and dest must be on the same file store, or the atomic move below fails.
    val t = tmp.resolve(dest.getFileName.toString + ".s3download")
    // Removes a leftover from an earlier interrupted download of the same file name.
    Files.deleteIfExists(t)
    try {
      client.getObject(GetObjectRequest.builder().bucket(s.bucket).key(key(name)).build(), t)
      Files.createDirectories(dest.getParent)
      Files.move(t, dest, StandardCopyOption.ATOMIC_MOVE)
    } finally Files.deleteIfExists(t)
  }

  /**
   * A 404 means absent; other errors propagate.
   */
  def exists(name: String): Boolean =
    try { client.headObject(HeadObjectRequest.builder().bucket(s.bucket).key(key(name)).build()); true }
    catch { case e: S3Exception if e.statusCode == 404 => false }

  /**
   * The source is deleted only after the copy succeeded.
   */
  def move(from: String, to: String): Unit = {
    client.copyObject(CopyObjectRequest.builder().sourceBucket(s.bucket).sourceKey(key(from))
      .destinationBucket(s.bucket).destinationKey(key(to)).build())
    delete(from)
  }

  def delete(name: String): Unit = client.deleteObject(DeleteObjectRequest.builder().bucket(s.bucket).key(key(name)).build())

  def put(name: String, bytes: Array[Byte]): Unit = client.putObject(request(name), RequestBody.fromBytes(bytes))

  /**
   * Only a missing key gives None; other errors propagate.
   */
  def get(name: String): Option[Array[Byte]] =
    try Some(client.getObjectAsBytes(GetObjectRequest.builder().bucket(s.bucket).key(key(name)).build()).asByteArray)
    catch { case _: NoSuchKeyException => None }

  def close(): Unit = {
    // Interrupts part uploads still running before the client they use is closed.
    parts.shutdownNow()
    client.close()
  }
}
