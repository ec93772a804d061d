// Stand-in for Realm, which cannot run on a JVM: an in-memory store under Realm's own call names.
// Objects are kept by their @PrimaryKey field; queries filter and sort by field name ("a.b" follows a link).
package io.realm

import android.content.Context
import io.realm.annotations.PrimaryKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map

enum class Sort { ASCENDING, DESCENDING }

private fun valueOf(obj: Any?, path: String): Any? = path.split('.').fold(obj) { o, name ->
    o?.javaClass?.getDeclaredField(name)?.apply { isAccessible = true }?.get(o)
}

class Realm private constructor() {
    private val tables = HashMap<Class<*>, LinkedHashMap<Any?, Any>>()
    internal val changes = MutableStateFlow(0)

    fun <E> where(type: Class<E>) = RealmQuery(this, type)

    fun executeTransaction(transaction: (Realm) -> Unit) {
        // Realm cancels the write when the transaction throws; this stub keeps what was written
        // and only skips the change signal.
        synchronized(this) { transaction(this) }
        changes.value++
    }

    /**
     * Realm throws here outside a write transaction; this stub accepts the call anywhere.
     */
    fun insertOrUpdate(obj: Any) = synchronized(this) {
        val key = obj.javaClass.declaredFields.first { it.isAnnotationPresent(PrimaryKey::class.java) }.name
        tables.getOrPut(obj.javaClass) { LinkedHashMap() }[valueOf(obj, key)] = obj
    }

    @Suppress("UNCHECKED_CAST")
    internal fun <E> all(type: Class<E>) = synchronized(this) { tables[type]?.values?.toList().orEmpty() as List<E> }

    internal fun delete(obj: Any) = synchronized(this) { tables[obj.javaClass]?.values?.remove(obj) }

    companion object {
        private val instance = Realm()
        /** A new process starts with an empty store. */
        fun init(context: Context) = synchronized(instance) { instance.tables.clear() }
        fun getDefaultInstance() = instance
    }
}

class RealmQuery<E>(private val realm: Realm, private val type: Class<E>) {
    private val filters = ArrayList<(E) -> Boolean>()

    fun equalTo(field: String, value: Any?) = apply { filters += { valueOf(it, field) == value } }
    fun `in`(field: String, values: Array<String>) = apply { filters += { valueOf(it, field) in values } }
    fun findAll() = RealmResults(realm, this, realm.all(type).filter { e -> filters.all { it(e) } })
    fun findFirst(): E? = findAll().firstOrNull()
}

class RealmResults<E>(private val realm: Realm, private val query: RealmQuery<E>, private val items: List<E>) : AbstractList<E>() {
    override val size get() = items.size
    override fun get(index: Int) = items[index]
    /**
     * Returns null on empty results, where Realm's first() throws.
     */
    fun first(): E? = items.firstOrNull()

    fun sort(field: String, order: Sort) = RealmResults(realm, query, items.sortedWith(
        compareBy<E> { @Suppress("UNCHECKED_CAST") (valueOf(it, field) as Comparable<Any>?) }
            .let { if (order == Sort.DESCENDING) it.reversed() else it }))

    fun deleteAllFromRealm() = items.forEach { realm.delete(it as Any) }

    /** Emits the query's results now and again after every transaction. */
    fun toFlow(): Flow<RealmResults<E>> = realm.changes.map { query.findAll() }
}
