/*
 * Holds a state's id and name; toString returns the name and throws NullPointerException if
 * setName was never called.
 */
package app.location

class State {
    private var name: String? = null
    private var id: String? = null

    fun getId(): String? {
        return id
    }

    fun setId(id: String) {
        this.id = id
    }

    fun setName(name: String) {
        this.name = name
    }

    override fun toString(): String {
        return name!!
    }
}
