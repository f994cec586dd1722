/*
 * Gathers an annotations map and, for every service method, a pair of vals that point at that
 * method object's Args and Result, so callers can reach them as DedupService.name$args and
 * DedupService.name$result. Each val refers to the existing object rather than building anything
 * new. All vals are initialized together, top to bottom, the first time DedupService is accessed.
 * That first access also loads every method object referenced here.
 */
package i2.dedup.streaming.thrift
object DedupService {
  /**
   * This map is always empty, with String keys and values. Calling apply on it throws
   * NoSuchElementException for any key, so readers should use get or getOrElse.
   */
  val annotations: Map[String, String] = Map.empty[String, String]

  // Shortcuts to the argument and result codecs of each service method.
  val getVersion$args = GetVersion.Args
  /**
   * Every method needs both aliases. The prefix before the $ is the object name with only its
   * first letter lowercased, so GetVersion becomes getVersion.
   */
  val getVersion$result = GetVersion.Result

  val getRepoLabel$args = GetRepoLabel.Args
  val getRepoLabel$result = GetRepoLabel.Result

  val getRepoUuid$args = GetRepoUuid.Args
  val getRepoUuid$result = GetRepoUuid.Result

  val getRepoPath$args = GetRepoPath.Args
  val getRepoPath$result = GetRepoPath.Result

  val appendToLogging$args = AppendToLogging.Args
  val appendToLogging$result = AppendToLogging.Result

  val getServerStatus$args = GetServerStatus.Args
  val getServerStatus$result = GetServerStatus.Result

  val purgePages$args = PurgePages.Args
  val purgePages$result = PurgePages.Result

  /**
   * deleteTrash, s3ObjectRemoveTrash and s3DataRemoveTrash point at three different objects even
   * though they share a word, so they cannot be swapped for one another.
   */
  val deleteTrash$args = DeleteTrash.Args
  val deleteTrash$result = DeleteTrash.Result

  val stopService$args = StopService.Args
  val stopService$result = StopService.Result

  val flushData$args = FlushData.Args
  val flushData$result = FlushData.Result

  val startDedup$args = StartDedup.Args
  val startDedup$result = StartDedup.Result

  /**
   * StartDedupWithOverwrite has its own pair. It points at a different object from StartDedup's,
   * even though one name extends the other.
   */
  val startDedupWithOverwrite$args = StartDedupWithOverwrite.Args
  val startDedupWithOverwrite$result = StartDedupWithOverwrite.Result

  val testHashes$args = TestHashes.Args
  val testHashes$result = TestHashes.Result

  val append$args = Append.Args
  val append$result = Append.Result

  val flushDedup$args = FlushDedup.Args
  val flushDedup$result = FlushDedup.Result

  val startRecover$args = StartRecover.Args
  val startRecover$result = StartRecover.Result

  val recover$args = Recover.Args
  val recover$result = Recover.Result

  val skip$args = Skip.Args
  val skip$result = Skip.Result

  val rewind$args = Rewind.Args
  val rewind$result = Rewind.Result

  val close$args = Close.Args
  val close$result = Close.Result

  val closeKv$args = CloseKv.Args
  val closeKv$result = CloseKv.Result

  val cleanup$args = Cleanup.Args
  val cleanup$result = Cleanup.Result

  val getActiveBackupNumber$args = GetActiveBackupNumber.Args
  val getActiveBackupNumber$result = GetActiveBackupNumber.Result

  val getActiveRestoreNumber$args = GetActiveRestoreNumber.Args
  val getActiveRestoreNumber$result = GetActiveRestoreNumber.Result

  val startFullGc$args = StartFullGc.Args
  val startFullGc$result = StartFullGc.Result

  val startFullGcCrypt$args = StartFullGcCrypt.Args
  val startFullGcCrypt$result = StartFullGcCrypt.Result

  val recreateGc$args = RecreateGc.Args
  val recreateGc$result = RecreateGc.Result

  val currentGcState$args = CurrentGcState.Args
  val currentGcState$result = CurrentGcState.Result

  val stopGc$args = StopGc.Args
  val stopGc$result = StopGc.Result

  /**
   * lastGCStats keeps the capital GC of its object name, unlike startFullGc or recreateGc, because
   * the prefix copies the object name exactly apart from its first letter.
   */
  val lastGCStats$args = LastGCStats.Args
  val lastGCStats$result = LastGCStats.Result

  val startFsck$args = StartFsck.Args
  val startFsck$result = StartFsck.Result

  val lastFsckSummary$args = LastFsckSummary.Args
  val lastFsckSummary$result = LastFsckSummary.Result

  val stopFsck$args = StopFsck.Args
  val stopFsck$result = StopFsck.Result

  val startRepositoryRepair$args = StartRepositoryRepair.Args
  val startRepositoryRepair$result = StartRepositoryRepair.Result

  val getRepositoryRepairResult$args = GetRepositoryRepairResult.Args
  val getRepositoryRepairResult$result = GetRepositoryRepairResult.Result

  val getRepositoryRepairState$args = GetRepositoryRepairState.Args
  val getRepositoryRepairState$result = GetRepositoryRepairState.Result

  val stopRepositoryRepair$args = StopRepositoryRepair.Args
  val stopRepositoryRepair$result = StopRepositoryRepair.Result

  val getDdlInfo$args = GetDdlInfo.Args
  val getDdlInfo$result = GetDdlInfo.Result

  val makePhysicalSnapshotBlocking$args = MakePhysicalSnapshotBlocking.Args
  val makePhysicalSnapshotBlocking$result = MakePhysicalSnapshotBlocking.Result

  /**
   * These vals have no declared types, so each takes the singleton type of its target. For
   * example, startSnapshot$args has type StartSnapshot.Args.type and can be used wherever that
   * object itself is expected.
   */
  val startSnapshot$args = StartSnapshot.Args
  val startSnapshot$result = StartSnapshot.Result

  val stopSnapshot$args = StopSnapshot.Args
  val stopSnapshot$result = StopSnapshot.Result

  val snapshotStatus$args = SnapshotStatus.Args
  val snapshotStatus$result = SnapshotStatus.Result

  val listImages$args = ListImages.Args
  val listImages$result = ListImages.Result

  val listImagesFilter$args = ListImagesFilter.Args
  val listImagesFilter$result = ListImagesFilter.Result

  val getObjectMetadata$args = GetObjectMetadata.Args
  val getObjectMetadata$result = GetObjectMetadata.Result

  val putObjectMetadata$args = PutObjectMetadata.Args
  val putObjectMetadata$result = PutObjectMetadata.Result

  val deleteObject$args = DeleteObject.Args
  val deleteObject$result = DeleteObject.Result

  val deleteObjectsByPatterns$args = DeleteObjectsByPatterns.Args
  val deleteObjectsByPatterns$result = DeleteObjectsByPatterns.Result

  /**
   * kvSet1 and objectKvSet1 keep the digit from their object names. This object has no alias
   * without the digit for either of them.
   */
  val kvSet1$args = KvSet1.Args
  val kvSet1$result = KvSet1.Result

  val kvGet$args = KvGet.Args
  val kvGet$result = KvGet.Result

  val kvClear$args = KvClear.Args
  val kvClear$result = KvClear.Result

  val kvListAll$args = KvListAll.Args
  val kvListAll$result = KvListAll.Result

  val objectKvSet1$args = ObjectKvSet1.Args
  val objectKvSet1$result = ObjectKvSet1.Result

  val objectKvGet$args = ObjectKvGet.Args
  val objectKvGet$result = ObjectKvGet.Result

  val objectKvListAll$args = ObjectKvListAll.Args
  val objectKvListAll$result = ObjectKvListAll.Result

  val getSingleChunkBinary$args = GetSingleChunkBinary.Args
  val getSingleChunkBinary$result = GetSingleChunkBinary.Result

  val getChunksFromTree$args = GetChunksFromTree.Args
  val getChunksFromTree$result = GetChunksFromTree.Result

  /**
   * Renaming or removing a method object such as AbortReplication stops this file from compiling
   * until its two aliases are changed to match.
   */
  val startReplication$args = StartReplication.Args
  val startReplication$result = StartReplication.Result

  val listReplicationTasks$args = ListReplicationTasks.Args
  val listReplicationTasks$result = ListReplicationTasks.Result

  val abortReplication$args = AbortReplication.Args
  val abortReplication$result = AbortReplication.Result

  val getConfiguration$args = GetConfiguration.Args
  val getConfiguration$result = GetConfiguration.Result

  /**
   * From here to the end, the aliases cover objects whose names start with S3. Only the leading S
   * is lowercased, so S3Status becomes s3Status.
   */
  val s3Status$args = S3Status.Args
  val s3Status$result = S3Status.Result

  val s3Start$args = S3Start.Args
  val s3Start$result = S3Start.Result

  val s3Stop$args = S3Stop.Args
  val s3Stop$result = S3Stop.Result

  val s3ObjectStatus$args = S3ObjectStatus.Args
  val s3ObjectStatus$result = S3ObjectStatus.Result

  val s3ObjectList$args = S3ObjectList.Args
  val s3ObjectList$result = S3ObjectList.Result

  val s3ObjectListAlive$args = S3ObjectListAlive.Args
  val s3ObjectListAlive$result = S3ObjectListAlive.Result

  val s3ObjectGet$args = S3ObjectGet.Args
  val s3ObjectGet$result = S3ObjectGet.Result

  val s3ObjectRemove$args = S3ObjectRemove.Args
  val s3ObjectRemove$result = S3ObjectRemove.Result

  val s3ObjectRemoveTrash$args = S3ObjectRemoveTrash.Args
  val s3ObjectRemoveTrash$result = S3ObjectRemoveTrash.Result

  val s3DataStatus$args = S3DataStatus.Args
  val s3DataStatus$result = S3DataStatus.Result

  val s3DataList$args = S3DataList.Args
  val s3DataList$result = S3DataList.Result

  val s3DataDownload$args = S3DataDownload.Args
  val s3DataDownload$result = S3DataDownload.Result

  val s3DataStopDownload$args = S3DataStopDownload.Args
  val s3DataStopDownload$result = S3DataStopDownload.Result

  val s3DataRemove$args = S3DataRemove.Args
  val s3DataRemove$result = S3DataRemove.Result

  val s3DataRemoveTrash$args = S3DataRemoveTrash.Args
  val s3DataRemoveTrash$result = S3DataRemoveTrash.Result

  val s3DataSyncNow$args = S3DataSyncNow.Args
  val s3DataSyncNow$result = S3DataSyncNow.Result

  val s3Refresh$args = S3Refresh.Args
  val s3Refresh$result = S3Refresh.Result

  val s3SnapshotStart$args = S3SnapshotStart.Args
  val s3SnapshotStart$result = S3SnapshotStart.Result

  val s3SnapshotStatus$args = S3SnapshotStatus.Args
  val s3SnapshotStatus$result = S3SnapshotStatus.Result

  val s3SnapshotList$args = S3SnapshotList.Args
  val s3SnapshotList$result = S3SnapshotList.Result

  val s3SnapshotRemove$args = S3SnapshotRemove.Args
  val s3SnapshotRemove$result = S3SnapshotRemove.Result

  val s3SnapshotInfo$args = S3SnapshotInfo.Args
  val s3SnapshotInfo$result = S3SnapshotInfo.Result

  /**
   * To add a method, append both of its vals before the closing brace. Initialization runs top to
   * bottom, so a val may read any alias declared above it, but an alias declared below it would
   * still be null when read.
   */
  val s3RemoveEverythingExceptInSnapshots$args = S3RemoveEverythingExceptInSnapshots.Args
  val s3RemoveEverythingExceptInSnapshots$result = S3RemoveEverythingExceptInSnapshots.Result

  val s3DownloadFromSnapshot$args = S3DownloadFromSnapshot.Args
  val s3DownloadFromSnapshot$result = S3DownloadFromSnapshot.Result
}
