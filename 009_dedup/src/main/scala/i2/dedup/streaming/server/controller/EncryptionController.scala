/*
 * Reports encryption state. ProcessState classifies the Encryption password and secret-file flags.
 * Summary calls ProcessState, waits up to 15 minutes for the server's DDL info, and counts
 * finished DDLs under the active hash versus other hashes. From those counts it picks a status
 * message.
 */
package i2.dedup.streaming.server.controller

import i2.dedup.repo2.{Encryption, Hexer}
import i2.dedup.streaming.server.BinaryProtocolDedupServer
import i2.dedup.streaming.thrift.{EncryptionProcessState, EncryptionSummary}
import i2.dedup.streaming.util.FutureWaiter

object EncryptionController {
  object Summary extends Controller with FutureWaiter {
    def apply(server: BinaryProtocolDedupServer): EncryptionSummary = {
      val processState = ProcessState(server)
      var newPassDdlNum = 0L
      var oldPassDdlNum = 0L
      // An absent hash becomes an empty array, so the hex string is empty and later tests treat
      // that as plain, unencrypted.
      val newPassHash = Hexer(Encryption.getCryptHashFull.getOrElse(new Array[Byte](0)), 20)
      // A var, because when no old hash is known it takes the first non-empty hash seen on a
      // finished non-active DDL.
      var oldPassHash = Hexer(Encryption.getCryptHashOldFull.getOrElse(new Array[Byte](0)), 20)
      // If the wait does not produce a value, the final get throws and no summary is built.
      val (ddlMap, statusMsg) = server.getDdlInfo().liftToTry.waitSeconds(15 * 60).map {
        ddlMap =>
          for ((_, v) <- ddlMap) {
            // Unfinished DDLs are counted in neither total.
            if (v.isDdlFinished && v.isHashActive) {
              newPassDdlNum += 1
            }
            if (v.isDdlFinished && !v.isHashActive) {
              oldPassDdlNum += 1
              if (oldPassHash.isEmpty && !v.encryptionHash.isEmpty) {
                oldPassHash = v.encryptionHash
              }
            }
          }
          // With no old-hash DDLs, On gives "One password for all DDLs" and Off gives "No
          // encryption". For example, On with an empty new hash and one old-hash DDL gives the
          // transition-to-plain message.
          val statusMsg = processState match {
            case EncryptionProcessState.On =>
              if (oldPassDdlNum == 0) "One password for all DDLs"
              else {
                if (newPassHash.isEmpty) "Re-encryption includes transition to plain DS"
                else if (oldPassHash.isEmpty) "Re-encryption includes transition from plain DS"
                else "Re-encryption"
              }
            case EncryptionProcessState.Off =>
              if (oldPassDdlNum == 0) "No encryption"
              else {
                if (newPassHash.isEmpty) "Re-encryption includes transition to plain DS"
                else if (oldPassHash.isEmpty) "Re-encryption includes transition from plain DS"
                else "Re-encryption"
              }
            // Broken and any other state give an empty message.
            case _ => ""
          }
          (ddlMap, statusMsg)
      }.get

      EncryptionSummary(
        version = 1,
        processState = Some(processState),
        statusMsg = Some(Encryption.sEncodingStatus),
        ddlInfo = Some(ddlMap),
        encryptionStat = Some(statusMsg))
    }
  }

  object ProcessState extends Controller {
    def apply(server: BinaryProtocolDedupServer): EncryptionProcessState = {
      // Password and secret gives On, neither gives Off, and a password without a secret gives Off
      // only while hash1HexNew is empty. Any other mix, such as a secret without a password, is
      // Broken.
      if (Encryption.bGotPasswd && Encryption.bGotSecretFile) {
        EncryptionProcessState.On
      } else if (!Encryption.bGotPasswd && !Encryption.bGotSecretFile) {
        EncryptionProcessState.Off
      } else if (Encryption.bGotPasswd && !Encryption.bGotSecretFile && Encryption.hash1HexNew.isEmpty) {
        EncryptionProcessState.Off
      } else {
        EncryptionProcessState.Broken
      }
    }
  }
}
