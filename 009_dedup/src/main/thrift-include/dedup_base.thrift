// Existing types of i2.dedup.streaming.thrift that reference no type of dedup_new.thrift.
// Their Scala files are committed under src/main/scala/i2/dedup/streaming/thrift/: this file is only
// on the generator's include path, so these types are parsed but not generated again.
// Types stand before their first use (older generators need declare-before-use).
#@namespace scala i2.dedup.streaming.thrift

enum EncryptionProcessState { Off = 0, On = 1, Broken = 2 }
enum FsckDataCheck { Off = 0, On = 1, Only = 2 }
enum FsckMetaDataCheck { Off = 0, On = 1, Only = 2 }
enum FsckObjectCheckCommandEnum { Skip = 0, IncrementalRecheck = 1, IncrementalContinue = 2, FullCheck = 3 }
enum FsckObjectCheckResultEnum { Skip = 0, Incremental = 1, FullCheck = 2, Interrupted = 3 }
enum FsckObjectMetaDataCheckResultEnum { None = 0, OK = 1, Failed = 2 }
enum FsckRunStatus { Stopped = 0, Running = 1, StoppedExternally = 2, StoppedAbnormally = 4 }
enum GcProcessState { Stopped = 0, Running = 1, ShutdownRequested = 2, Aborted = 3 }
enum GcRecreateMode { None = 0, All = 1, File = 2, Older = 3, Last = 4 }
enum IndexState { FatalError = 0, Ok = 1, Rebuilding = 2 }
enum LogMessageLevel { Debug = 2, Info = 4, Error = 6 }
enum ReplicationProcessState { Waiting = 0, Running = 1, FinishedOk = 2, AbortedByUser = 3 }
enum RepositoryRepairSourcesOrder { Asc = 0, Desc = 1 }
enum RepositoryRepairState { Stopped = 0, Running = 1, ShutdownRequested = 2, Aborted = 3 }
enum S3DataFilesState { downloading = 0, uploading = 1 }
enum S3State { Off = 0, Working = 1, Error = 2 }
enum SimulateRecoverResultStatus { Ok = 1, DataProblem = 2, StoppedByUser = 3, InternalError = 4 }

struct ActiveTask {
  1: required i64 backupNum
  2: required i64 restoreNum
  3: required i32 replicationNum
  4: required bool gcNum
  5: required bool fsckNum
  6: required bool repairNum
  7: required bool snapshotNum
}

exception ChunkNotFoundException {
  1: binary checksum
  2: i32 pageId
}

struct Configuration {
  1: required map<string, map<string, string>> configMap
}

struct DataCheckSummary {
  3: required i64 processedBytes = 0
  20: required i64 lostBytes = 0
}

struct FsckObjectCheckCommand {
  1: required string oid
  2: required FsckObjectCheckCommandEnum cmd
}

struct RepositorySnapshotObject {
  1: required string objClass
  2: required string url
}

struct RepositorySnapshot {
  1: required i32 version = 1
  2: required i64 maxOffset
  3: required i64 cdate
  11: optional list<RepositorySnapshotObject> objects
}

struct FsckIncrementalInfo {
  3: required i32 version = 2
  1: optional RepositorySnapshot limitDataSince
  2: optional i64 limitObjectsSince
  10: optional RepositorySnapshot limitMetadataSince
  20: optional list<FsckObjectCheckCommand> objectCommands
}

struct FsckRequest {
  1: required i64 requestId
  10: optional i64 autopurgeThreshold
  11: optional FsckIncrementalInfo incremental
  12: optional FsckDataCheck dataCheckState
  13: optional list<string> fsckObjectsList
  14: optional FsckMetaDataCheck fsckMetaDataCheck
}

struct GCStat {
  1: i32 pagesPruned
  2: i32 pagesGCd
  3: i64 pagesIgnored
  4: i64 bytesWritten
  5: i64 bytesGCd
  6: optional i64 pagesGCd64
  7: optional i64 pagesPruned64
}

struct KvListResult {
  1: optional map<string, binary> items
}

exception ObjectExistsException {
  1: string objectId
}

exception ObjectNotFound {
  1: string objectId
}

struct ObjectRegion {
  1: required i64 relOffset
  2: optional i32 length32
  3: required i64 length
}

struct ProvenanceRecord {
  1: required i32 version = 1
  2: required string uuid
  3: optional string hostname
  4: optional i32 port
  5: optional i64 timestamp
  6: optional string softwareVersion
  10: optional binary treeHash
  11: optional i64 treePageId
}

struct ReplicationRequest {
  1: required i32 version = 1
  2: required string hostname
  3: required i32 port
  4: optional bool forceOverwrite
  5: optional bool useTLS
  10: required string oid
}

struct RepositoryStat {
  1: required i32 maxPageId = 0
  2: required i32 totalPages = 0
  3: required i32 deletedPages = 0
  4: required i64 nettoBytes = 0
  5: required i64 deletedBytes
  6: required i64 duplicateBytes = 0
  7: optional i64 bruttoBytes
  8: optional i32 objectsCount
  9: optional i64 totalBytes
}

struct RepositoryInfo {
  1: required string uuid
  2: required string label
  3: optional string path
  10: required RepositoryStat stat
  11: optional i64 maxPages
}

struct RepositoryRepairResult {
  1: required i32 allLogfilesCount
  2: required i32 logfilesProcessedCount
  11: required i32 allMissingChunksCount
  12: required i32 foundChunksCount
}

struct RepositorySnapshotRequest {
  1: optional i64 incrementalOffset
}

exception RetryLaterException {
  1: optional i32 backOffForMs
}

struct S3DataFilesComponentStatus {
  1: required string current
  2: required i32 percentage
  3: required i32 done
  4: required i32 todo
}

struct S3DataFilesStatus {
  1: required i32 aliveDataFiles
  2: required i32 totalDataFiles
  3: required i64 lastTimeSync
  4: required i64 lastTimeFullSync
  5: optional S3DataFilesComponentStatus uploads
  6: optional S3DataFilesComponentStatus downloads
}

struct S3Status {
  1: required S3State state
  2: optional string message
  3: optional string bucket
  4: optional string prefix
  5: optional bool readonly
  6: optional i32 uploadParallelism
  7: optional i32 uploadPartSize
}

exception SessionNotFound {
  1: i32 conid
}

exception TooManySessionsException {
}

exception UnsupportedLogMessageLevel {
}
