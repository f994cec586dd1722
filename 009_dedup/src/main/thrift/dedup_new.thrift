// Types that i2.dedup.streaming.thrift had no file for; generated into target/ at build time.
// Names, types and optionality follow their callers in part 009; field ids are chosen here.
#@namespace scala i2.dedup.streaming.thrift

include "dedup_base.thrift"

struct KvGetResult {
  1: optional binary value
}

struct ReplicationStats {
  1: optional i64 startTimestamp
  2: optional i64 currentTimestamp
  3: optional i64 rxBytes
  4: optional i64 txBytes
  5: optional i64 progressRawBytes
  6: optional i64 skippedBytes
  7: optional i64 skippedChunks
  8: optional i64 objectSize
}

// runtime and ctime stand at 6/7, where ConvertToThrift passes them by position; the controller
// names the scrub fields and leaves runtime/ctime to their defaults.
struct ObjectMetadata {
  1: i16 version
  2: i64 totalChunks
  3: i64 newChunks
  4: i64 totalBytes
  5: i64 newBytes
  6: i32 runtime = 0
  7: i32 ctime = 0
  8: optional bool aborted
  9: optional string creatorVersion
  10: optional string creatorHostname
  11: optional string gitId
  12: binary treeHash
  13: i64 treePageId
  14: optional dedup_base.ReplicationRequest replicationRequest
  15: optional ReplicationStats replicationStats
  16: optional list<dedup_base.ProvenanceRecord> history
  17: optional map<string, binary> kvs
  18: i32 lastFullScrub = 0
  19: i32 lastScrub = 0
  20: optional bool corruptedSinceLastFullScrub
  // the last full fsck of the object, ms (ObjectMetadataController)
  21: optional i64 lastFsck
}

struct DdlInfo {
  1: i32 version
  2: string ddlName
  3: string path
  4: bool isDdlFinished
  5: bool isPswdHashExists
  6: string encryptionHash
  7: bool isHashActive
  8: optional i32 ddlVersion
  9: optional string ddlVerDecoded
}

struct GCStatResult {
  1: i64 startTimestamp
  2: optional i64 endTimestamp
  3: optional string msg
  4: optional i64 totalBytesChecked
  5: optional i64 processedBytes
  6: optional dedup_base.GcProcessState state
  7: optional dedup_base.GCStat stat
}

struct FsckSummary {
  1: i32 version = 1
  2: optional dedup_base.FsckRunStatus status
  3: optional dedup_base.FsckRequest request
  4: optional i64 startTimestamp
  5: optional i64 endTimestamp
  6: optional string msg
  7: optional i64 objectsChecked
  8: optional i64 objectsFailed
  9: optional dedup_base.DataCheckSummary dataCheck
  10: optional map<string, SimulateRecoverResult> failedObjects
  11: optional list<string> purgedObjects
}

struct PageHashParams {
  1: i32 version
  2: i64 buckets
  3: i32 bucketSize
}

struct PageHashHeader {
  1: i32 version
  2: PageHashParams params
  3: optional i64 maxOffset
}

struct SimulateRecoverResult {
  1: i64 okBytes
  2: i64 okChunks
  3: optional i32 errorBytes32
  4: optional i32 errorChunks32
  5: list<dedup_base.ObjectRegion> failedRegions
  6: i64 elapsedMs
  7: optional dedup_base.SimulateRecoverResultStatus status
  8: i64 errorBytes
  9: i64 errorChunks
}

struct S3FileMeta {
  1: string name
  2: optional i64 size
  3: optional i64 lastModified
  4: optional string notes
}

struct StartReplicationResult {
  1: string id
}

exception PageFileNotFoundException {
  1: i32 pageId
}

exception Si3EmergencyStateException {
  1: string msg
}

exception Issue246Exception {
}

exception ReplicationSessionNotFoundException {
  1: string processId
}

exception S3IllegalStateException {
  1: string msg
}
