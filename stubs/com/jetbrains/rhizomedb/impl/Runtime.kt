// Stand-in for the host platform's entity database runtime (com.jetbrains.rhizomedb.impl): what the
// generated registrars and entities call, in each form that they call it.
package com.jetbrains.rhizomedb.impl

import com.jetbrains.rhizomedb.Db
import com.jetbrains.rhizomedb.Entity
import kotlin.reflect.KClass
import kotlin.reflect.KProperty

abstract class BaseEntity(val eid: Int, entityType: KClass<out Entity>, initialized: Boolean) : Entity

fun interface EntityFactory {
  fun create(eid: Int, initialized: Boolean): Entity
}

interface SchemaRegistrar {
  fun SchemaBuilder.registerSchema(): EntityFactory
}

/** Registers one entity type: the last superclass named is the type itself. */
class SchemaBuilder internal constructor(internal val db: Db) {
  internal val superclasses = ArrayList<KClass<*>>()
}

data class RTSchemaConstructor(
  val indexed: Boolean,
  val unique: Boolean,
  val identity: Boolean,
  val cascadeDelete: Boolean,
  val briefName: Boolean,
  val sealedKt: Boolean,
  val mandatory: Boolean,
  val structurallyComposable: Boolean,
)

fun RTget(entity: Entity, attribute: Long): Any? = Db.current.get(entity, attribute.toInt())

@JvmName("RTgetOwn")
fun Entity.RTget(attribute: Long): Any? = RTget(this, attribute)

fun RTset(entity: Entity, attribute: Long, value: Any?) = Db.current.set(entity, attribute.toInt(), value)

@JvmName("RTsetOwn")
fun Entity.RTset(attribute: Long, value: Any?) = RTset(this, attribute, value)

fun RTsuperclass(builder: SchemaBuilder, superclass: KClass<*>) {
  builder.superclasses += superclass
}

@JvmName("RTsuperclassOwn")
fun SchemaBuilder.RTsuperclass(superclass: KClass<*>) = RTsuperclass(this, superclass)

fun RTfindAttribute(builder: SchemaBuilder, property: KProperty<*>): Int? = builder.db.findAttribute(property)

@JvmName("RTfindAttributeOwn")
fun SchemaBuilder.RTfindAttribute(property: KProperty<*>): Int? = RTfindAttribute(this, property)

fun RTaddPropertyToAttribute(builder: SchemaBuilder, attribute: Int, property: KProperty<*>) = builder.db.bind(attribute, property)

@JvmName("RTaddPropertyToAttributeOwn")
fun SchemaBuilder.RTaddPropertyToAttribute(attribute: Int, property: KProperty<*>) = RTaddPropertyToAttribute(this, attribute, property)

fun RTdeclareAttribute(builder: SchemaBuilder, property: KProperty<*>, fullName: String, otherFlags: RTSchemaConstructor) =
  builder.db.declareAttribute(property, fullName, otherFlags)

@JvmName("RTdeclareAttributeOwn")
fun SchemaBuilder.RTdeclareAttribute(property: KProperty<*>, fullName: String, otherFlags: RTSchemaConstructor) =
  RTdeclareAttribute(this, property, fullName, otherFlags)
