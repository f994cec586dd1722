// Stand-in: the annotation scala.serializable, which Scala removed in 2.11 (010's HubConfig and Offer
// carry it). It marks only; the case classes it sits on are Serializable anyway.
package scala

class serializable extends scala.annotation.StaticAnnotation
