// Stand-in for Realm's annotation (Realm cannot run on a JVM): marks the field that keys a stored object.
package io.realm.annotations

@Target(AnnotationTarget.FIELD)
annotation class PrimaryKey
