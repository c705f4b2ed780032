package fi.selbenix.common.javascript

import org.mozilla.javascript.Context
import org.mozilla.javascript.ContextFactory
import org.mozilla.javascript.NativeJavaObject
import org.mozilla.javascript.ScriptableObject
import org.mozilla.javascript.Undefined

/**
 * A JavaScript runtime (Mozilla Rhino, interpreted) with one global scope kept across
 * evaluations. Creating it throws an Error when the runtime cannot be loaded.
 */
class JavaScriptEngine {
    private val contextFactory = ContextFactory()
    private val scope: ScriptableObject = inContext { it.initStandardObjects() }

    /**
     * Makes impl a global named name, seen from scripts through the methods of iface.
     */
    fun <T> set(name: String, iface: Class<T>, impl: T) {
        inContext {
            ScriptableObject.putProperty(scope, name, NativeJavaObject(scope, impl, iface))
        }
    }

    /**
     * Runs script in the global scope. Its value: a String, Boolean or Double, a Java object, or
     * null for undefined and null.
     */
    fun evaluate(script: String): Any? {
        return inContext { context ->
            when (val result = context.evaluateString(scope, script, "script", 1, null)) {
                null, Undefined.instance -> null
                is CharSequence -> result.toString()
                is Number, is Boolean -> result
                else -> Context.jsToJava(result, Any::class.java)
            }
        }
    }

    fun close() {
        // The scope holds no thread or native resource; contexts are left after each call.
    }

    private fun <R> inContext(block: (Context) -> R): R {
        val context = contextFactory.enterContext()
        try {
            context.optimizationLevel = -1
            context.languageVersion = Context.VERSION_ES6
            return block(context)
        } finally {
            Context.exit()
        }
    }
}
