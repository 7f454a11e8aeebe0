/*
 * Reads fields and finds methods through Java reflection, making members accessible and walking up
 * the superclass chain. Field collection gathers the declared fields of a class and of each of its
 * superclasses that match a filter, and the value-reading helpers drop fields whose value is null.
 * The caught reflection exceptions are printed only when the Logger is enabled, and they are
 * turned into null results.
 */
package com.fyber.fairbid

import com.fyber.fairbid.internal.Logger
import java.lang.reflect.Field
import java.lang.reflect.Method
import org.json.JSONObject

object ReflectionUtils {
    fun getStaticFieldValue(className: String, fieldName: String): Any? = try {
        val klazz = Class.forName(className)
        val field = klazz.getDeclaredField(fieldName)
        field.isAccessible = true
        // No instance is given, so the field is read as a static field.
        field[null]
    } catch (exception: ClassNotFoundException) {
        if (Logger.isEnabled()) {
            exception.printStackTrace()
        }

        null
    } catch (exception: IllegalAccessException) {
        if (Logger.isEnabled()) {
            exception.printStackTrace()
        }

        null
    } catch (exception: NoSuchFieldException) {
        if (Logger.isEnabled()) {
            exception.printStackTrace()
        }

        null
    }

    fun getAccessibleField(klazz: Class<*>, fieldName: String): Field? {
        return try {
            val first = klazz.getDeclaredField(fieldName)
            first.isAccessible = true

            val field = Field::class.java.getDeclaredField("accessFlags");
            field.isAccessible = true

            first
        } catch (exception: NoSuchFieldException) {
            if (Logger.isEnabled()) {
                exception.printStackTrace()
            }
            null
        } catch (exception: IllegalAccessException) {
            if (Logger.isEnabled()) {
                exception.printStackTrace()
            }
            null
        }
    }

    fun getStringFields(value: Any): Map<Field, Any?> {
        return getFieldsMatching(::isStringField, value)
    }

    /**
     * getDeclaredField does not search superclasses, so only fields declared on the runtime class
     * itself are found; anything else returns null.
     */
    fun getFieldValue(fieldName: String, value: Any?): Any? {
        if (value == null) return null

        val klazz: Class<*> = value.javaClass
        val field = getAccessibleField(klazz, fieldName)
        if (field != null) {
            try {
                return field[value]
            } catch (exception: IllegalAccessException) {
                if (Logger.isEnabled()) {
                    exception.printStackTrace()
                }
            }
        }
        return null
    }

    /**
     * Compares the declared type name, so a field typed Object or CharSequence that holds a String
     * is not selected.
     */
    private fun isStringField(field: Field) = field.type.name == "java.lang.String"

    fun isWebViewClass(klass: Class<*>?): Boolean {
        return if (klass == null) {
            false
        } else {
            "android.webkit.WebView" == klass.name || isWebViewClass(klass.superclass)
        }
    }

    fun getJsonFields(obj: Any): Map<Field, Any?> {
        return getFieldsMatching(::isJsonObjectField, obj)
    }

    private fun isJsonObjectField(field: Field): Boolean {
        return field.type.name == JSONObject::class.java.name
    }

    /**
     * Inherited fields are included, and entries whose value is null are left out. For example, a
     * class with two String fields, one of them null, gives a one-entry map.
     */
    fun getFieldsMatching(filter: (Field) -> Boolean, value: Any): Map<Field, Any?> {
        val fieldList = listFields(value.javaClass, filter)
            .associateWith { field -> readFieldValue(field, value) }

        val finalMap: MutableMap<Field, Any?> = mutableMapOf()


        for (entry in fieldList) {
            if (entry.value != null) {
                finalMap.put(entry.key, entry.value)
            }
        }

        return finalMap
    }

    fun findDeclaredMethod(klass: Class<*>, methodName: String): Method? {
        // If the class lacks the method, the non-local return in onFailure searches the superclass
        // recursively and returns null once no superclass remains. Only no-argument methods match,
        // because no parameter types are passed.
        return kotlin.runCatching {
            klass.getDeclaredMethod(methodName)
        }.onFailure {
            // the top of the hierarchy has been reached without finding the method
            val superclass = klass.superclass ?: return null
            return findDeclaredMethod(superclass, methodName)
        }.getOrNull()
    }

    private fun listFields(
        klass: Class<*>,
        fieldFilter: (Field) -> Boolean
    ): List<Field> {
        return klass.collectInHierarchy(::getDeclaredFields2) { field ->
            fieldFilter(field)
        }
    }

    private fun getDeclaredFields2(klass: Class<*>): Array<Field> {
        return klass.declaredFields
    }

    /**
     * The field is made accessible on every read, so private fields can be read too; an
     * IllegalAccessException yields null.
     */
    fun readFieldValue(field: Field, value: Any?): Any? = try {
        field.isAccessible = true
        field[value]
    } catch (exception: IllegalAccessException) {
        if (Logger.isEnabled()) {
            exception.printStackTrace()
        }
        null
    }

    private fun <T> Class<*>?.collectInHierarchy(
        componentRetriever: (Class<*>) -> Array<T>,
        filter: (T) -> Boolean
    ): List<T> {
        return if (this == null) {
            emptyList()
        } else {
            // This class's matches come first, followed by those of each superclass up to Object,
            // and a null receiver ends the recursion.
            componentRetriever(this)
                .filter(filter)
                .plus(superclass.collectInHierarchy(componentRetriever, filter))

        }
    }

    fun getFilteredFieldValues(
        value: Any?,
        fieldFilter: (Field) -> Boolean,
        instanceFilter: (Any) -> Boolean
    ): Map<Field, Any?> = when (value) {
        null -> emptyMap()
        else -> listFields(value::class.java, fieldFilter)
            .associateWith { field -> readFieldValue(field, value) }
            .filterValues {
                // The null check comes first, so instanceFilter only ever sees non-null values.
                it != null && instanceFilter(it)
            } as Map<Field, Any?>
    }
}
