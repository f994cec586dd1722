// Stand-in: jerkson's Json object (its only build is for Scala 2.10), handed on to jackson-module-scala.
package com.codahale.jerkson

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.scala.DefaultScalaModule

object Json {
  private val mapper = new ObjectMapper().registerModule(DefaultScalaModule)

  def parse[A](input: String)(implicit m: Manifest[A]): A =
    mapper.readValue(input, m.runtimeClass.asInstanceOf[Class[A]])

  def generate(obj: Any): String = mapper.writeValueAsString(obj)
}
