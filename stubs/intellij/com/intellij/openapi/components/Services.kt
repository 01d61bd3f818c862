// Stand-in for the host (IntelliJ Platform / Gateway), written from the plug-in's calls: application
// services, one instance per class.
package com.intellij.openapi.components

/**
 * The one instance of T, made with its no-argument constructor on first use.
 */
inline fun <reified T : Any> service(): T = Services.get(T::class.java)

@PublishedApi
internal object Services {
    private val instances = HashMap<Class<*>, Any>()

    @Synchronized
    fun <T : Any> get(serviceClass: Class<T>): T =
        serviceClass.cast(instances.getOrPut(serviceClass) { serviceClass.getDeclaredConstructor().newInstance() })
}
