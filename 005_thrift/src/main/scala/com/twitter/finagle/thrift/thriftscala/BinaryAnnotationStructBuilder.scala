/*
 * Assembles a BinaryAnnotation from the inherited fieldArray, whose slots 0 to 3 hold key, value,
 * annotationType and host. When a base instance is given, a null slot keeps that instance's field.
 * Without one, every slot must be filled or the build fails.
 */
package com.twitter.finagle.thrift.thriftscala

import scala.reflect.ClassTag
import com.twitter.scrooge.{StructBuilder, InvalidFieldsException}
import java.nio.ByteBuffer

private[thriftscala] class BinaryAnnotationStructBuilder(instance: Option[BinaryAnnotation], fieldTypes: IndexedSeq[ClassTag[_]], nullableIndices: Set[Int]) extends StructBuilder[BinaryAnnotation](fieldTypes, nullableIndices) {
  override def build() = {
    val _fieldArray = fieldArray
    instance match {
      // Slots 0 to 2 go through unwrapExplicitNull before the cast, while slot 3 is cast straight
      // to Option[Endpoint].
      case Some(instance) => BinaryAnnotation(
        if (_fieldArray(0) == null) instance.key else StructBuilder.unwrapExplicitNull(_fieldArray(0)).asInstanceOf[String],
        if (_fieldArray(1) == null) instance.value else StructBuilder.unwrapExplicitNull(_fieldArray(1)).asInstanceOf[ByteBuffer],
        if (_fieldArray(2) == null) instance.annotationType else StructBuilder.unwrapExplicitNull(_fieldArray(2)).asInstanceOf[AnnotationType],
        if (_fieldArray(3) == null) instance.host else _fieldArray(3).asInstanceOf[Option[Endpoint]]
      )
      case None =>
        // A single unfilled slot, for example a missing host, makes the build throw
        // InvalidFieldsException with structBuildError's message.
        if (_fieldArray.contains(null))
          throw new InvalidFieldsException(structBuildError("BinaryAnnotation"))

        BinaryAnnotation(
          StructBuilder.unwrapExplicitNull(_fieldArray(0)).asInstanceOf[String],
          StructBuilder.unwrapExplicitNull(_fieldArray(1)).asInstanceOf[ByteBuffer],
          StructBuilder.unwrapExplicitNull(_fieldArray(2)).asInstanceOf[AnnotationType],
          _fieldArray(3).asInstanceOf[Option[Endpoint]]
        )
    }
  }
}
