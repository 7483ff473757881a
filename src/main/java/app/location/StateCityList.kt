/*
 * Builds the state list and a map from state id to cities out of the XML response stored in
 * PreferenceStore, all within the constructor. Each StateCity element yields one State, and its
 * City elements become the list stored under that state's numeric id. With no stored response,
 * both collections stay empty.
 */
package app.location

import android.content.Context
import app.peltatro.PreferenceStore
import app.peltatro.XmlParser
import org.w3c.dom.Element

class StateCityList {
    val states: MutableList<State> = ArrayList()
    val citiesByStateId = HashMap<Int, List<City>?>()
    private var xmlData: String? = null

    constructor(context: Context) {
        xmlData = PreferenceStore.create(context).loadResponse()

        if (xmlData != null) {
            val parser = XmlParser()
            val doc = parser.parse(xmlData)
            val stateNodes = doc?.getElementsByTagName("StateCity")

            if (stateNodes != null) {
                for (i in 0 until stateNodes.length) {
                    val stateElement = stateNodes.item(i) as Element
                    val id = parser.getTagValue(stateElement, "Id")
                    val name = parser.getTagValue(stateElement, "Name")

                    val state = State()
                    state.setId(id)
                    state.setName(name)
                    states.add(state)

                    // getElementsByTagName searches all descendants, so City elements at any depth
                    // under this StateCity are included.
                    val cityNodes = stateElement.getElementsByTagName("City")
                    val cities = ArrayList<City>()
                    for (j in 0 until cityNodes.length) {
                        val cityElement = cityNodes.item(j) as Element
                        val cId = parser.getTagValue(cityElement, "Id")
                        val cName = parser.getTagValue(cityElement, "Name")
                        val city = City()
                        city.setId(cId)
                        city.setName(cName)
                        cities.add(city)
                    }

                    // The id must be a decimal integer, or parseInt throws and construction fails.
                    // A duplicate id replaces the earlier city list, while states keeps both
                    // entries.
                    citiesByStateId[Integer.parseInt(id)] = cities
                }
            }
        }
    }
}
