// Existing types of i2.dedup.streaming.thrift that reference types of dedup_new.thrift.
// Include path only (their Scala files are committed), like dedup_base.thrift.
#@namespace scala i2.dedup.streaming.thrift

include "dedup_base.thrift"
include "dedup_new.thrift"

struct DedupImageHeader {
  1: required i16 version
  7: required dedup_new.ObjectMetadata stat
}

struct EncryptionSummary {
  1: optional string encryptionStat
  2: required i32 version = 1
  3: optional dedup_base.EncryptionProcessState processState
  4: optional string statusMsg
  5: optional map<string, dedup_new.DdlInfo> ddlInfo
}

struct ReplicationProcess {
  1: required i32 version = 1
  2: required string id
  3: required dedup_base.ReplicationProcessState state
  10: optional dedup_base.ReplicationRequest req
  11: optional dedup_new.ReplicationStats stat
}

struct ListReplicationTasksResult {
  1: required i32 version = 1
  2: optional list<string> activeTasks
  3: optional list<ReplicationProcess> processes
  12: optional list<string> pendingTasks
}

struct S3DownloadObjectsResult {
  1: required map<string, DedupImageHeader> published
  2: required list<dedup_new.S3FileMeta> downloadedAlreadyExists
  3: required list<dedup_new.S3FileMeta> downloadedNotPublishedError
  4: required list<dedup_new.S3FileMeta> notDownloadedError
}

struct S3Snapshot {
  1: required string name
  2: required i64 size
  3: required string s3key
  4: list<dedup_new.S3FileMeta> files
}

struct S3SnapshotStatus {
  1: required string state
  2: optional string name
  3: optional bool forceStart
  4: optional S3Snapshot snapshot
  5: optional string error
  6: optional list<string> waitingForUpload
}

struct ServerStatus {
  1: required i32 version
  2: required dedup_base.IndexState indexState
  3: required string serverSoftwareVersion
  4: optional i64 startTime
  5: optional list<string> jvmArgs
  6: optional i64 usableSpace
  7: optional i64 freeSpace
  8: optional i64 totalSpace
  20: required dedup_base.GcProcessState gcProcessState
  21: required dedup_new.GCStatResult lastGcResult
  30: optional dedup_base.EncryptionProcessState encryptionProcessState
  31: optional EncryptionSummary lastEncryptionResult
  40: required list<dedup_base.RepositoryInfo> repositories
  50: optional bool isAnyMissingDataReported
  51: optional dedup_base.ActiveTask activeTasks
}
