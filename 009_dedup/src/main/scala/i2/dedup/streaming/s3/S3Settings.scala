package i2.dedup.streaming.s3

import java.nio.file.Path

/**
 * The S3 mirror's settings, as the server options hand them over. An empty endpoint means the client's own (AWS),
 * empty keys the default credential chain; requests are path-style. Files larger than uploadPartSize bytes go up
 * in parts, uploadParallelism at once. A sync runs every syncInterval seconds. With readonly nothing in the bucket
 * is written, moved or removed.
 */
case class S3Settings(
  enabled: Boolean = false,
  endpoint: String = "",
  region: String = "us-east-1",
  bucket: String = "",
  prefix: String = "",
  accessKey: String = "",
  secretKey: String = "",
  readonly: Boolean = false,
  uploadParallelism: Int = 4,
  uploadPartSize: Int = 16 << 20,
  syncInterval: Int = 60)

/**
 * The repository's folders the mirror reads and writes: data files, object files, the local copies of snapshots,
 * and a temp folder on the same file system as the first two (downloads are moved into place from there).
 */
case class S3Dirs(data: Path, objects: Path, snapshots: Path, tmp: Path)
