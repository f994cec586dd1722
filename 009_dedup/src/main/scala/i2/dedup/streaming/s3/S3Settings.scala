package i2.dedup.streaming.s3

/**
 * The S3 mirror's settings, the `s3` section of the server's options. An empty endpoint means the client's own
 * (AWS), empty keys the default credential chain; requests are path-style. Files larger than uploadPartSize bytes
 * go up in parts, uploadParallelism at once. A sync runs every syncInterval seconds. With readonly nothing in the
 * bucket is written, moved or removed.
 */
case class S3Settings(
  enabled: Boolean,
  endpoint: String,
  region: String,
  bucket: String,
  prefix: String,
  accessKey: String,
  secretKey: String,
  readonly: Boolean,
  uploadParallelism: Int,
  uploadPartSize: Int,
  syncInterval: Int)
