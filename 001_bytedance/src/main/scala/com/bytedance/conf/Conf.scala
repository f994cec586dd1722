/*
 * Reads a key-value configuration file once, on first use, and serves typed lookups from the
 * resulting map. Loading strips # and ; comments and splits each line at its first space, colon or
 * equals sign. It merges files named on include lines and replaces whole-value or comma-separated
 * {{key}} references with other entries. Finally it passes each pair through Bridge.translateConf.
 * The typed getters return an empty, zero or false value when loading or parsing fails, and their
 * OrElse variants treat that value as absent.
 */
package com.bytedance.conf

import scala.collection.mutable
import scala.io.Source
import scala.util.{Failure, Success, Try}

import com.bytedance.consul.Bridge

class Conf(filename: String) extends Serializable {
  private def parseConfKeyValue(line: String): Option[(String, String)] = {
    val kvSepReg = "[ :=]".r

    // Anything after the first # or ; is dropped, so "port = 80 # x" becomes "port = 80 ".
    val uncommented = line.split("#").head.split(";").head
    kvSepReg.findFirstMatchIn(uncommented)
      .map(_.start)
      .map(index => {
        // For "port = 80" the split falls on the space, giving key "port" and value "= 80", which
        // the check below reduces to "80".
        val key = uncommented.substring(0, index)
        val value = uncommented.substring(index + 1).trim
        // Neglect additional separator
        if (value.startsWith(":") || value.startsWith("="))
          (key, value.substring(1).trim)
        else
          (key, value)
      })
  }
  private def loadConfFile(filename: String): Option[mutable.Map[String, String]] = {
    val ret = mutable.Map[String, String]()

    Try(Source.fromFile(filename)) match {
      case Success(source) =>
        try source.getLines.filterNot(_.startsWith("#")).foreach(line => {
          // include conf file
          if (line.startsWith("include")) {
            parseConfKeyValue(line) foreach (kv => {
              // The included file's entries are already resolved and translated, and they
              // overwrite keys read earlier from this file.
              loadConfFile(kv._2).foreach(includeConf => ret ++= includeConf)
            })
          } else {
            parseConfKeyValue(line).foreach(kv => ret += kv)
          }
        }) finally source.close()
      // An unreadable top-level file leaves confs empty, so every getter falls back; an unreadable
      // include is simply skipped.
      case Failure(ex) => return None
    }

    // resolve {{key}} references to other entries of the conf
    Some(ret.map({ case (key, value) =>
      var newValue = if (value.startsWith("{{") && value.endsWith("}}")) {
        val k = value.substring(2, value.length - 2)
        // The referenced key must exist in the merged map, otherwise the lookup throws.
        ret(k)
      } else {
        if (value.split(",").length > 0) {
          value.split(",").map(v => {
            if (v.startsWith("{{") && v.endsWith("}}"))
              ret(v.substring(2, v.length - 2))
            else
              v
          }).mkString(",")
        } else {
          value
        }
      }
      (key, newValue)
    })).map(Bridge.translateConf(_))
  }

  /**
   * Loaded on first access and reused for every later lookup.
   */
  private lazy val confs = loadConfFile(filename)

  def getString(key: String): String = {
    if (confs.isEmpty) {
      ""
    } else {
      Try(confs.get.getOrElse(key, "")).getOrElse("")
    }
  }

  def getStringOrElse(key: String, default: => String): String = {
    val res = getString(key)
    if (res != "")
      res
    else
      default
  }

  def getInt(key: String): Int = {
    if (confs.isEmpty) {
      0
    } else {
      Try(confs.get.getOrElse(key, "0").toInt).getOrElse(0)
    }
  }

  def getIntOrElse(key: String, default: => Int): Int = {
    val res = getInt(key)
    // A stored 0 is indistinguishable from a missing or unparsable value, so the default wins.
    if (res != 0)
      res
    else
      default
  }

  def getLong(key: String): Long = {
    if (confs.isEmpty) {
      0L
    } else {
      Try(confs.get.getOrElse(key, "0").toLong).getOrElse(0L)
    }
  }

  def getLongOrElse(key: String, default: => Long): Long = {
    val res = getLong(key)
    if (res != 0)
      res
    else
      default
  }

  def getBoolean(key: String): Boolean = {
    if (confs.isEmpty) {
      false
    } else {
      Try(confs.get.getOrElse(key, "false").toBoolean).getOrElse(false)
    }
  }

  def getBooleanOrElse(key: String, default: => Boolean): Boolean = {
    val res = getBoolean(key)
    if (res != false)
      res
    else
      default
  }

  def getList[T](key: String): List[T] = {
    if (confs.isEmpty) {
      Nil
    } else {
      // The elements are always trimmed Strings whatever T is, because the cast is unchecked.
      Try(
        confs.get.getOrElse(key,"").split(",").map(_.trim)
          .toList.asInstanceOf[List[T]]
      ).getOrElse(Nil)
    }
  }

  def getListOrElse[T](key: String, default: => List[T]): List[T] = {
    val res = getList(key)
    if (res != Nil)
      res
    else
      default
  }

  def getServerHosts(cluster: String, category: ClusterCategory.Value): Option[String] = {
    // Keys are filtered by category, with memcache keeping every key not ending in use_proxy.
    // Empty values are dropped and the cluster key is looked up, so a missing or empty entry
    // yields None.
    confs.map(confMap => confMap.filterKeys(key => {
      category match {
        case ClusterCategory.memcache => !key.endsWith("use_proxy")
        case ClusterCategory.springdb => key.endsWith("servers")
        case ClusterCategory.table => key.endsWith("tables")
      }
    }).filterNot(_._2.length == 0).getOrElse(cluster, ""))
      .filter(_.length > 0)
  }
}

object ClusterCategory extends Enumeration {
  val memcache = Value("memcache")
  val springdb = Value("springdb")
  val table = Value("table")
}
