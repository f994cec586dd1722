package i2.dedup.streaming.repository

import i2.dedup.GCUtil
import i2.dedup.repo2.BackingStore.{Done, Lost, Recovered}
import i2.dedup.repo2._
import i2.dedup.util.Logging
import java.nio.ByteBuffer

// folds repair events into a RepairReport, writing replacement and lost-n-found pages
private final class RepairHelper(newBuffer: => ByteBuffer,
                            replacementFormatter: (ByteBuffer,PageId) => Formatter,
                            lostnFoundFormatter: (ByteBuffer,PageId) => Formatter)
  extends ((RepairReport, BackingStore.RepairType) => RepairReport) with Logging {
  import DefaultFormatter._

  private[this] var currentPageId: Option[PageId] = None // page id for 'current'
  private[this] var current: Option[Formatter] = None // replacement current page
  private[this] var currentBuffer: ByteBuffer = newBuffer // fixed, freed at the end
  //(we expect to use only one replacement page, extraneous data is lost-n-found)
  private[this] var lostnFound: Option[Formatter] = None
  private[this] var lostnFoundBuffer: Option[ByteBuffer] = None
  // fetched/freed on demand

  def cleanup(): Unit = {
    current = None
    lostnFound = None
    GCUtil.freeBuffer(currentBuffer)
    currentBuffer = null
    lostnFoundBuffer.foreach(GCUtil.freeBuffer)
    lostnFoundBuffer = None
  }

  override def apply(r: RepairReport, rt: BackingStore.RepairType): RepairReport = {

    rt match {
      case Done =>
        logger.trace("Done")
        // End of input: the replacement page is written before lost-n-found, so the report records
        // their offsets in that order.
        writeLostAndFound(writeCurrent(r))

      case Recovered(offset, Chunk.Page(body, _)) =>
        // we need to replace 'current'
        logger.trace("Recovered(offset=%d)".format(offset))
        // The previous replacement page must be written first, because the new formatter reuses
        // the same currentBuffer.
        val r2 = writeCurrent(r)

        // The new page id comes from the recovered page's own directory, not from the offset.
        val pageId = pageDirectory(offset,body).pageId
        currentPageId = Some(pageId)
        current = Some(replacementFormatter(currentBuffer,pageId))
        r2

      case Recovered(offset, c) =>
        // append to the current page, or to lost n found if there is none
        logger.trace("Recovered chunk: offset=%d bytes=%d".format(offset, c.bytesOnPage))
        current match {
          // Until a page chunk starts a replacement page, good chunks go to lost-n-found.
          case None =>
            // we can just append subsequent good chunks
            lostAndFound(c,r)

          case Some(f) =>
            append(f,c)
            r
        }

      case Lost(offset, bytes, error) =>
        logger.trace(s"Lost: offset=$offset bytes=$bytes, error=$error",error)
        // A gap ends the replacement page. Later chunks go to lost-n-found until the next
        // recovered page.
        writeCurrent(r.copy(bytesLost = r.bytesLost+bytes))
    }
  }

  @annotation.tailrec
  private[this] def lostAndFound(chunk:Chunk.Type,r:RepairReport):RepairReport = {
    lostnFound match {
      case None =>
        lostnFoundBuffer = Some(newBuffer)
        // The lost-n-found page takes the current page id, or 0 if no page has been recovered yet.
        lostnFound = Some(lostnFoundFormatter(lostnFoundBuffer.get,currentPageId.getOrElse(0L)))
        lostAndFound(chunk,r)

      case Some(f) if !f.canAppend(chunk.bytesOnPage) =>
        // write down lost'n'found and get a new one
        lostAndFound(chunk,writeLostAndFound(r))

      // Chunks recovered under different page ids are never mixed on one lost-n-found page.
      case Some(f) if currentPageId.getOrElse(0L)!=f.pageId =>
        // write down lost'n'found 'cos its page id != current page id
        lostAndFound(chunk,writeLostAndFound(r))

      case Some(f) =>
        append(f,chunk)
        r
    }
  }

  private[this] def append(f:Formatter,chunk:Chunk.Type) = {
    assert(f.canAppend(chunk.bytesOnPage))
    chunk match {
      case r @ Chunk.Refs(p) =>
        // A read-only view leaves p's position untouched for appendMeta.
        val hash = chunkDir(p.asReadOnlyBuffer()).leadId
        f.appendMeta(hash,r.hash(),p)
      case _ => f.append(chunk)
    }
  }

  private[this] def writeLostAndFound(r:RepairReport): RepairReport = {
    lostnFound match {
      case Some(f) =>
        val (offset,_) = f.writeDown
        logger.info(s"Wrote lostnfound page at offset $offset")
        lostnFound = None
        // lostnFound and its buffer are always set and cleared together.
        assert(lostnFoundBuffer.isDefined)
        lostnFoundBuffer.foreach(GCUtil.freeBuffer)
        lostnFoundBuffer = None
        r.copy(chunksLostAndFound = r.chunksLostAndFound++Seq(offset))

      case None => r // noop
    }
  }

  private[this] def writeCurrent(r:RepairReport): RepairReport = {
    val r2 = current.map(f => {
      val (offset,_) = f.writeDown
      logger.info("wrote replacement page %d at offset %d".format(f.pageId, offset))
      r.copy(newPages = r.newPages++Seq(offset))
    }).getOrElse(r)
    current = None
    r2
  }
}

private object RepairHelper
