/*
 * Server exception types: a message-carrying base with page and repository lock errors, plus
 * configuration and garbage-collection memory errors.
 */
package i2.dedup.streaming

import i2.dedup.repo2.PageId

class ServerException(msg: String) extends Exception(msg)
class PageLockedException(pageId: PageId) extends ServerException(s"Page is locked: $pageId")
/**
 * A singleton, so every throw shares one instance.
 */
object RepoLockedException extends ServerException(s"Repository is locked")

class IllegalConfigurationSettingException(msg: String) extends IllegalArgumentException(msg)

class NotEnoughMemoryForGCException extends Exception("Not enough memory to initialize garbage collection.")
