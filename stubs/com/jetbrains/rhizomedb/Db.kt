// Stand-in for the host platform's entity database (com.jetbrains.rhizomedb): keeps each entity's
// attribute values in memory. Attribute flags are kept, not acted on: no cascade, index or
// transaction machinery.
package com.jetbrains.rhizomedb

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.EntityFactory
import com.jetbrains.rhizomedb.impl.RTSchemaConstructor
import com.jetbrains.rhizomedb.impl.SchemaBuilder
import com.jetbrains.rhizomedb.impl.SchemaRegistrar
import fleet.common.run.api.output.EntityWithOutput
import fleet.common.topology.ServiceEntity2
import fleet.kernel.DurableEntity
import kotlin.jvm.internal.CallableReference
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1

annotation class CascadeDelete
annotation class CascadeDeleteBy
annotation class Many
annotation class Indexed
annotation class Unique
annotation class Ident(val ident: String)

interface Entity
interface LegacyEntity : Entity

class Db {
  private val attributeIds = HashMap<String, Int>()
  private val attributeFlags = HashMap<Int, RTSchemaConstructor>()
  private val setAttributes = HashSet<Int>()
  private val propertyAttributes = HashMap<KProperty<*>, Int>()
  private val factories = HashMap<KClass<*>, EntityFactory>()
  private val entities = ArrayList<Entity>()
  private val values = HashMap<Pair<Int, Int>, Any?>()

  init {
    current = this
    // The host's own attributes come before any registrar's.
    declareAttribute(DurableEntity::uid, "fleet.kernel.DurableEntity/uid", RTSchemaConstructor(false, true, true, false, false, false, true, false))
    declareAttribute(ServiceEntity2::api, "fleet.common.topology.ServiceEntity/api", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    declareAttribute(ServiceEntity2::provider, "fleet.common.topology.ServiceEntity/provider", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    declareAttribute(ServiceEntity2::sourceOfTruth, "fleet.common.topology.ServiceEntity/sourceOfTruth", RTSchemaConstructor(false, false, false, false, false, false, false, false))
    declareAttribute(EntityWithOutput::output, "fleet.common.run.api.output.EntityWithOutput/output", RTSchemaConstructor(false, false, false, false, false, false, true, false))
  }

  /** Runs [registrar]; entities of the type it registers are then made by the factory it returns. */
  fun register(registrar: SchemaRegistrar) {
    val builder = SchemaBuilder(this)
    val factory = with(registrar) { builder.registerSchema() }
    factories[builder.superclasses.last()] = factory
  }

  fun <T : Entity> new(type: KClass<T>, init: T.() -> Unit = {}): T {
    val factory = factories[type] ?: error("${type.simpleName} is not registered")
    val entity = type.java.cast(factory.create(entities.size + 1, false))
    entities += entity
    entity.init()
    return entity
  }

  fun <T : Entity> all(type: KClass<T>): List<T> = entities.filterIsInstance(type.java)

  internal fun findAttribute(property: KProperty<*>): Int? = propertyAttributes[property]

  internal fun bind(attribute: Int, property: KProperty<*>) {
    propertyAttributes[property] = attribute
  }

  internal fun declareAttribute(property: KProperty<*>, fullName: String, flags: RTSchemaConstructor) {
    val attribute = attributeIds.getOrPut(fullName) { attributeIds.size + 1 }
    attributeFlags[attribute] = flags
    if (property.returnsSet()) setAttributes += attribute
    bind(attribute, property)
  }

  /** An unset collection attribute reads as the empty set. */
  internal fun get(entity: Entity, attribute: Int): Any? =
    values[(entity as BaseEntity).eid to attribute] ?: if (attribute in setAttributes) emptySet<Any?>() else null

  internal fun set(entity: Entity, attribute: Int, value: Any?) {
    values[(entity as BaseEntity).eid to attribute] = value
  }

  internal fun attributeOf(property: KProperty<*>): Int = findAttribute(property) ?: error("${property.name} has no attribute")

  companion object {
    lateinit var current: Db
      private set
  }
}

private fun KProperty<*>.returnsSet(): Boolean {
  val owner = ((this as CallableReference).owner as ClassBasedDeclarationContainer).jClass
  return owner.methods.any { it.name == "get" + name.replaceFirstChar(Char::uppercaseChar) && it.returnType == Set::class.java }
}

/** The entity whose collection [property] holds [value]. */
@Suppress("UNCHECKED_CAST")
fun <E : Entity, V> lookupInCollection(property: KProperty1<E, Set<V>>, value: V): E? {
  val db = Db.current
  val attribute = db.attributeOf(property)
  return db.all(Entity::class).firstOrNull { (db.get(it, attribute) as Set<*>?)?.contains(value) == true } as E?
}

/** Adds [value] to the collection [property] of this entity. */
fun <E : Entity, V> E.add(property: KProperty1<E, Set<V>>, value: V) {
  val db = Db.current
  val attribute = db.attributeOf(property)
  db.set(this, attribute, (db.get(this, attribute) as Set<*>) + value)
}
