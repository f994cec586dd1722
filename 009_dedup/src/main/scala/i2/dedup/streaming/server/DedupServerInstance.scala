package i2.dedup.streaming.server

import java.nio.charset.StandardCharsets.UTF_8
import java.nio.file.{Files, Path}

import com.typesafe.config.ConfigFactory
import i2.dedup.repo2._
import i2.dedup.streaming._
import i2.dedup.streaming.domain.Si3MetaData
import i2.dedup.streaming.recovery.CachingRecoverEngine
import i2.dedup.streaming.repository.{FsRepository, PageNotFoundException, RepoExistsException}
import i2.dedup.streaming.thrift.{ChunkNotFoundException, DedupImageHeader}

import scala.util.control.NonFatal

/**
 * The running server's state that the storage and session code reads, and the commands of
 * `sm_dedup_server` (BinaryProtocolServer) that act on a repository. The server start sets the state.
 */
object DedupServerInstance extends ClientHelper {
  /** The key of the encrypted chunks of each data file, by file name ("%019d.ddl"). */
  @volatile var ddlCryptMap: scala.collection.Map[String, String] = Map.empty

  @volatile var si3StatusFile: Option[Si3StatusFile] = None

  /** Set when the server must refuse backups and restores, with the reason. */
  @volatile var emergencyState: Option[String] = None

  /** The repository format `init` writes to `version.si3`. */
  val RepositoryVersion = "3"

  /** Set by the start: the server's orderly stop. Without it, `exit` ends the process at once. */
  @volatile private[server] var running: Option[() => Unit] = None

  /**
   * Ends the process with `rc`. A running server is stopped first (its shutdown hook writes the status
   * file): in a thread of its own, so that the call asking for it (stopService) is answered.
   */
  override def exit(rc: ReturnCode.RC = ReturnCode.OtherError): Unit = {
    logger.info("Exiting with return code {} ({})", rc.id, rc)
    if (running.isDefined) {
      val t = new Thread(new Runnable {
        def run(): Unit = System.exit(rc.id)
      }, "sm_dedup_server-exit")
      t.start()
    } else {
      System.exit(rc.id)
    }
  }

  /** Starts the server on the repository of `opts` (BinaryProtocolDedupServer.start). */
  def start(opts: ServerOptions): Either[ReturnCode.RC, BinaryProtocolDedupServer] = BinaryProtocolDedupServer.start(opts)

  /** Creates the repository directory tree and its uuid, label and version files. */
  def init(opts: ServerOptions, label: String, uuid: String): Unit = {
    val paths = ServerPaths(opts)
    try {
      if (Files.exists(paths.uuidFile) || Files.exists(Version2ServerPaths(paths).uuidFile))
        throw new RepoExistsException(paths.baseDir)
      Seq(paths.baseDir, paths.backingStore, paths.objectDir, paths.tmp, paths.deletedImageDir, opts.paths.trash)
        .foreach(Files.createDirectories(_))
      val md = Si3MetaData(uuid, label, RepositoryVersion)
      Files.write(paths.labelFile, md.label.getBytes(UTF_8))
      Files.write(paths.versionFile, md.version.getBytes(UTF_8))
      // written last: its presence marks an initialized repository
      Files.write(paths.uuidFile, md.uuid.getBytes(UTF_8))
      logger.info("Created repository {} (label {}, uuid {})", paths.baseDir, label, uuid)
    } catch {
      case e: RepoExistsException =>
        logger.error(e.getMessage)
        exit(ReturnCode.OtherError)
      case NonFatal(e) =>
        logger.error(s"Failed to create the repository at ${paths.baseDir}: $e", e)
        exit(ReturnCode.OtherError)
    }
  }

  /** Reads uuid, label and version of an initialized repository (version 2 repositories: no ".si3"). */
  private[server] def readMetaData(paths: ServerPaths): Option[Si3MetaData] = {
    def read(p: Path, v2: Path) =
      Seq(p, v2).find(Files.isRegularFile(_)).map(f => new String(Files.readAllBytes(f), UTF_8).trim)
    val v2 = Version2ServerPaths(paths)
    for {
      uuid <- read(paths.uuidFile, v2.uuidFile)
      label <- read(paths.labelFile, v2.labelFile)
    } yield Si3MetaData(uuid, label, read(paths.versionFile, paths.versionFile).getOrElse("2"))
  }

  /**
   * Runs `f` on the repository while the server is not running (the repository lock is taken); ends the
   * process with the return code when there is no repository, it is locked or `f` fails.
   */
  private[this] def offline(opts: ServerOptions)(f: FsRepository => ReturnCode.RC): Unit = {
    val paths = ServerPaths(opts)
    val rc = if (readMetaData(paths).isEmpty) {
      logger.error("No such repo / repo not initialized: {}", paths.baseDir)
      ReturnCode.NoSuchRepo
    } else RepositoryLock(paths.lockFile) match {
      case Left(e) =>
        logger.error(s"The repository ${paths.baseDir} is locked (is the server running?): ${e.getMessage}")
        ReturnCode.RepoLocked
      case Right(lock) =>
        try {
          val repo = new FsRepository(paths.baseDir, opts.paths.trash, opts.io.minFree)
          try f(repo) finally repo.close()
        } catch {
          case NonFatal(e) =>
            logger.error(s"Failed: $e", e)
            ReturnCode.OtherError
        } finally lock.unlock
    }
    if (rc != ReturnCode.Success) exit(rc)
  }

  private[this] def hex5(h: Array[Byte]) = Hexer(h, 5)

  /** Prints the directory of page `pageId`: one line per chunk. */
  def printPage(opts: ServerOptions, pageId: Int): Unit = offline(opts) { repo =>
    val handle = repo.newReadonlyHandle
    try {
      val offset = repo.getPageOffset(pageId).getOrElse(throw new PageNotFoundException(pageId))
      val page = handle.readPage(handle.newPageHeaderBuffer, pageId).getOrElse(throw new PageNotFoundException(pageId))
      println("Page[%d]: offset=%d flags=%d length=%d".format(page.pageId, offset, page.flags, page.length))
      var i = 0
      page.sample(1) { md =>
        println(" PageEntry[%d]: offset=%d bytesOnPage=%d bytesInData=%d hash=%s".format(
          i, md.offset, md.bytesOnPage, md.bytesInData, hex5(md.hash)))
        i += 1
      }
      ReturnCode.Success
    } finally handle.close()
  }

  /**
   * Prints an object's header and whether the root of its hash tree is stored; with `all`, every node of
   * the tree and each chunk it refers to, marking what can't be read.
   */
  def debugObject(oid: String, opts: ServerOptions, all: Boolean): Unit = offline(opts) { repo =>
    val hdr = repo.getObject(oid)
    val st = hdr.stat
    val treeHash = new Array[Byte](20)
    st.treeHash.duplicate().get(treeHash)
    println(s"Object $oid: version=${st.version} totalBytes=${st.totalBytes} newBytes=${st.newBytes} " +
      s"totalChunks=${st.totalChunks} newChunks=${st.newChunks} runtime=${st.runtime} ctime=${st.ctime} " +
      s"aborted=${st.aborted.getOrElse(false)} creatorVersion=${st.creatorVersion.getOrElse("")} gitId=${st.gitId.getOrElse("")}")
    println(s" tree: hash=${Hexer(treeHash)} pageId=${st.treePageId} pageOffset=" +
      repo.getPageOffset(st.treePageId).map(_.toString).getOrElse("MISSING"))
    if (!all) ReturnCode.Success
    else {
      val handle = repo.newReadonlyHandle
      val engine = new CachingRecoverEngine(handle, 10)
      var missing = 0
      def node(hash: Array[Byte], pageId: PageId, depth: Int): Unit = {
        val indent = "  " * (depth + 1)
        try {
          val c = engine.readChunk(DefaultFormatter.chunkdirBuffer(Constants.LOGFILE_CAPACITY), hash, pageId)
          val dir = DefaultFormatter.chunkDir(c.payload)
          println(s"${indent}Node[${hex5(hash)}]: page=$pageId entries=${dir.length}")
          dir.sample(1) { (h, p, bytes, ctype) =>
            if (ctype == ChunkType.Refs) node(h, p, depth + 1)
            else {
              val ok = try { engine.chunkSize(p, h); "ok" } catch {
                case _: ChunkNotFoundException | _: PageNotFoundException => missing += 1; "MISSING"
              }
              println(s"$indent  Chunk[${hex5(h)}]: page=$p type=$ctype dataUntil=$bytes $ok")
            }
          }
        } catch {
          case e @ (_: ChunkNotFoundException | _: PageNotFoundException) =>
            missing += 1
            println(s"${indent}Node[${hex5(hash)}]: page=$pageId MISSING ($e)")
        }
      }
      try node(treeHash, st.treePageId, 0) finally {
        engine.cleanup()
        handle.close()
      }
      println(s" $missing missing")
      if (missing == 0) ReturnCode.Success else ReturnCode.OtherError
    }
  }

  /**
   * Writes the object file of `oid` again from what putObjectMetadata kept in `objectRecreate/<oid>` (or
   * from the object file itself). With `logs`, the page holding the root of the hash tree is looked up in
   * the data files, for a header whose tree page is gone.
   */
  def fixObjectMeta(oid: String, logs: Boolean, opts: ServerOptions): Unit = offline(opts) { repo =>
    val paths = ServerPaths(opts)
    val recreate = paths.objectFileRecreate(oid)
    val hdr: DedupImageHeader =
      if (Files.isRegularFile(recreate)) ImageHeaderIO.read(Files.readAllBytes(recreate))
      else repo.getObject(oid)
    val treeHash = new Array[Byte](20)
    hdr.stat.treeHash.duplicate().get(treeHash)
    val pageId: Option[PageId] =
      if (!logs) repo.getPageOffset(hdr.stat.treePageId).map(_ => hdr.stat.treePageId)
      else {
        var found: Option[PageId] = None
        repo.fullSnapshot.foreach { (offset, chunk) =>
          chunk match {
            case p: Chunk.Page =>
              val dir = DefaultFormatter.pageDirectory(offset, p.payload)
              dir.sample(1) { md =>
                if (java.util.Arrays.equals(md.hash, treeHash)) found = Some(dir.pageId)
              }
            case _ =>
          }
        }
        found
      }
    pageId match {
      case None =>
        logger.error(s"The root of object $oid's tree (${Hexer(treeHash)}) is not in page ${hdr.stat.treePageId}" +
          (if (logs) " nor in any data file" else "; `fix object <oid> logs` searches the data files"))
        ReturnCode.OtherError
      case Some(p) =>
        repo.updateObject(oid, hdr.copy(stat = hdr.stat.copy(treePageId = p)))
        Files.deleteIfExists(recreate)
        println(s"Object $oid: tree ${Hexer(treeHash, 5)} in page $p, object file written.")
        ReturnCode.Success
    }
  }

  /** The pages that `totalGbs` (decimal) gigabytes of new data fill: pages of FsRepository.DefaultPageSize bytes. */
  def serverMaxPages(totalGbs: Long): Long =
    (totalGbs * 1000L * 1000L * 1000L + FsRepository.DefaultPageSize - 1) / FsRepository.DefaultPageSize

  /** Bytes of a main index for `maxPages` pages of `pageSize` chunks: 10-byte slots, at most half of them used. */
  def indexBytes(maxPages: Long, pageSize: Int, sampleRate: Int): Long =
    maxPages * pageSize / sampleRate * 2 * IndexSlotBytes

  private[this] val IndexSlotBytes = 10L
  private[this] val GiB = 1024L * 1024 * 1024

  /**
   * The heap (`-Xmx`) a server for `totalGbs` of data needs: its main index, the bloom filters of a GC run
   * (about 10 bits per indexed chunk at 1 % errors) and 1 GiB for everything else.
   */
  def serverMemoryUsage(totalGbs: Long, sampleRate: Int): String = {
    val pageSize = ConfigFactory.defaultReference().getInt("pageSize")
    val keys = serverMaxPages(totalGbs) * pageSize / sampleRate
    val bytes = indexBytes(serverMaxPages(totalGbs), pageSize, sampleRate) + keys * 10 / 8 + GiB
    s"${(bytes + GiB - 1) / GiB}g"
  }
}
