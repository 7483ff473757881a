/*
 * Collects a new non-cashless garage's details and registers it with the backend. A state picked
 * from the state autocomplete fills the city autocomplete with that state's cities. Submit checks
 * that all six fields are non-empty and then calls createGarage. When the backend reports status
 * "1", findGarageAndConfirm looks the garage up again by state, city and mobile number to get its
 * ID. That ID is stored in shared preferences, and a dialog's OK button returns the ID, name and
 * email to the caller with RESULT_OK. Every other outcome shows a toast and leaves the form open.
 */
package com.minolia.ottobuddy.view.ui.otpLogin

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.claims.ApiClient
import app.claims.ProgressHelper
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.minolia.ottobuddy.APIHelper.APIInterface
import com.minolia.ottobuddy.R
import com.minolia.ottobuddy.model.CreateNonCashlessGaragRequest
import com.minolia.ottobuddy.model.FindGarageRequestModel
import ids.GarageViewIds
import json.JsonFieldReader
import app.location.City
import app.location.State as StateAndCity
import app.location.StateCityList
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddNewGarageActivity : AppCompatActivity() {
    /**
     * Source of the state list and of the cities-by-state map. It is built once in onCreate,
     * before either autocomplete listener can run.
     */
    private lateinit var stateCityData: StateCityList
    private lateinit var stateAdapter: ArrayAdapter<*>
    /**
     * Set only when a state is chosen from the dropdown. Typing a state by hand leaves it
     * unchanged.
     */
    private var selectedState: StateAndCity? = null

    /**
     * Replaced on every state pick. Until a state is picked from the list, the city field has no
     * adapter and shows no suggestions.
     */
    private lateinit var cityAdapter: ArrayAdapter<*>
    /**
     * Set only by a pick from the city dropdown. The submit handler reads the city field's text
     * instead.
     */
    private var selectedCity: City? = null

    /**
     * Filled from the lookup reply in findGarageAndConfirm just before it is saved to shared
     * preferences.
     */
    private var garageId: String = ""
    private var code: Int? = 100

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_new_garage)
        // Pre-filling happens only when a non-empty mobile number is passed. State and city are
        // then copied too, and a missing state or city extra shows up as the text "null" in its
        // field.
        if (intent.extras != null && !TextUtils.isEmpty(intent.getStringExtra("mobilenumber"))) {
            val mobilenumber = "${intent.getStringExtra("mobilenumber")}"
            findViewById<TextInputEditText>(GarageViewIds.etGarageMobile).setText(mobilenumber)
            val garageState = "${intent.getStringExtra("Garagestate")}"
            findViewById<AutoCompleteTextView>(GarageViewIds.actvGarageState).setText(garageState)
            val garageCity = "${intent.getStringExtra("Garagecity")}"
            findViewById<AutoCompleteTextView>(GarageViewIds.actvGarageCity).setText(garageCity)
        }

        // Suggestions appear only after two characters are typed. For example, typing "Ma" filters
        // the adapter, but "M" alone shows nothing.
        findViewById<AutoCompleteTextView>(GarageViewIds.actvGarageState)?.setThreshold(2)
        findViewById<AutoCompleteTextView>(GarageViewIds.actvGarageCity)?.setThreshold(2)

        stateCityData = StateCityList(this)

        val stateList = stateCityData.states

        // The state adapter is attached only when the list has at least one entry. The !! throws
        // if the list itself is null.
        if (stateList?.size!! > 0) {
            stateAdapter = ArrayAdapter(
                this,
                android.R.layout.simple_list_item_activated_1,
                android.R.id.text1,
                stateCityData.states
            )

            findViewById<AutoCompleteTextView>(GarageViewIds.actvGarageState)?.setAdapter(stateAdapter)
        }

        // The city list is looked up by comparing every key in the map with the picked state's ID
        // converted to Int. For example, a state whose ID converts to 12 loads the list stored
        // under key 12. If no key matches, the previous city adapter stays in place.
        findViewById<AutoCompleteTextView>(GarageViewIds.actvGarageState)?.setOnItemClickListener { parent, view, position, id ->
            selectedState = parent.getItemAtPosition(position) as StateAndCity
            val map = stateCityData.citiesByStateId as HashMap<Int, List<City>>
            for (integer in map.keys) {
                System.out.println(integer)
                if (integer == selectedState?.getId()?.toInt()) {
                    val cityList = map[integer] as List<City>
                    cityAdapter = ArrayAdapter(
                        this,
                        android.R.layout.simple_list_item_activated_1,
                        android.R.id.text1,
                        cityList
                    )

                    findViewById<AutoCompleteTextView>(GarageViewIds.actvGarageCity)?.setAdapter(cityAdapter)
                }
            }
        }
        findViewById<AutoCompleteTextView>(GarageViewIds.actvGarageCity)?.setOnItemClickListener { parent, view, position, id ->
            selectedCity = parent.getItemAtPosition(position) as City
        }

        // The nested checks require the contact person, state, city, name, address and mobile
        // fields to be non-empty. Only when all six pass does the handler build the request and
        // return. Any empty field falls through to the toast below.
        findViewById<Button>(GarageViewIds.btnSubmitGarage).setOnClickListener(View.OnClickListener {
            if (!TextUtils.isEmpty(findViewById<TextInputEditText>(GarageViewIds.etGarageContact).text)) {
                if (!TextUtils.isEmpty(findViewById<AutoCompleteTextView>(GarageViewIds.actvGarageState).text)) {
                    if (!TextUtils.isEmpty(findViewById<AutoCompleteTextView>(GarageViewIds.actvGarageCity).text)) {
                        if (!TextUtils.isEmpty(findViewById<TextInputEditText>(GarageViewIds.etGarageName).text)) {
                            if (!TextUtils.isEmpty(findViewById<TextInputEditText>(GarageViewIds.etGarageAddress).text)) {
                                if (!TextUtils.isEmpty(findViewById<TextInputEditText>(GarageViewIds.etGarageMobile).text)) {
                                    val GarageName =
                                        findViewById<TextInputEditText>(GarageViewIds.etGarageName).text.toString()
                                    val GarageCity =
                                        findViewById<AutoCompleteTextView>(GarageViewIds.actvGarageCity).text.toString()
                                    val GarageAddress =
                                        findViewById<TextInputEditText>(GarageViewIds.etGarageAddress).text.toString()
                                    val GarageMobileNo =
                                        findViewById<TextInputEditText>(GarageViewIds.etGarageMobile).text.toString()
                                    val GarageContactPerson =
                                        findViewById<TextInputEditText>(GarageViewIds.etGarageContact).text.toString()
                                    val GarageState =
                                        findViewById<AutoCompleteTextView>(GarageViewIds.actvGarageState).text.toString()
                                    // The arguments are positional, so their order must match the
                                    // constructor's parameter order. The email comes from a string
                                    // resource rather than from anything the user typed.
                                    val createNonCashlessGaragRequest = CreateNonCashlessGaragRequest(
                                        GarageAddress,
                                        GarageCity,
                                        getString(R.string.default_garage_email),
                                        GarageMobileNo,
                                        GarageName,
                                        GarageState,
                                        GarageContactPerson
                                    )
                                    createGarage(createNonCashlessGaragRequest)
                                    return@OnClickListener
                                }
                            }
                        }
                    }
                }
            }
            Toast.makeText(
                this,
                "Please Enter Complete Garage Details ",
                Toast.LENGTH_LONG
            ).show()
        })
    }

    /**
     * Serializes the request with Gson and posts it as a JSON body. The reply is read as a raw
     * string and parsed with JsonFieldReader.
     */
    fun createGarage(createNonCashlessGaragRequest: CreateNonCashlessGaragRequest) {
        val requestString: String = Gson().toJson(createNonCashlessGaragRequest)
        val body =
            RequestBody.create(MediaType.parse("application/json"), requestString)
        val api: APIInterface = ApiClient.getInstance().createScalarApi(this@AddNewGarageActivity, true)
        api.createNewNonCashlessGarage(body)
            .enqueue(object : Callback<String> {
                override fun onResponse(
                    call: Call<String>,
                    stringResponse: Response<String>
                ) {
                    ProgressHelper.getInstance()
                        .hideProgress(this@AddNewGarageActivity)
                    // There are three outcomes. With HTTP success and StatusCode "1", the lookup
                    // starts. With HTTP success and any other status, the toast shows
                    // StatusRemark. When HTTP fails, the toast shows the status message.
                    if (stringResponse.isSuccessful) {
                        val jsonResponse: JsonFieldReader = JsonFieldReader(stringResponse.body())
                        if (jsonResponse.get("StatusCode").equals("1")) {
                            Log.e("TAG", "" + stringResponse.body())
                            // The lookup reuses the same state, city and mobile number that were
                            // just submitted. The creation reply's StatusRemark is carried forward
                            // to become the confirmation dialog's text.
                            val findGarageRequestModel = FindGarageRequestModel(
                                createNonCashlessGaragRequest.GarageState,
                                createNonCashlessGaragRequest.GarageCity,
                                createNonCashlessGaragRequest.GarageMobileNo
                            )
                            findGarageAndConfirm(
                                findGarageRequestModel,
                                jsonResponse.get("StatusRemark").toString()
                            )
                        } else {
                            Toast.makeText(
                                applicationContext,
                                jsonResponse.get("StatusRemark").toString(),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } else {
                        Toast.makeText(
                            applicationContext,
                            stringResponse.message(),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

                // Network-level failures show the throwable's message, which may be null. The form
                // stays open so the user can resubmit.
                override fun onFailure(call: Call<String>, t: Throwable) {
                    ProgressHelper.getInstance()
                        .hideProgress(this@AddNewGarageActivity)
                    Toast.makeText(applicationContext, t.message, Toast.LENGTH_LONG).show()
                    Log.e("TAG", "" + t.message)
                }
            })
    }

    /**
     * Second step after a successful create. msg is shown only if the lookup yields a usable
     * GarageID.
     */
    fun findGarageAndConfirm(
        findGarageRequestModel: FindGarageRequestModel,
        msg: String
    ) {
        val requestString: String = Gson().toJson(findGarageRequestModel)
        val body =
            RequestBody.create(MediaType.parse("application/json"), requestString)
        val api: APIInterface = ApiClient.getInstance().createScalarApi(this@AddNewGarageActivity, true)
        api.findNonCashlessGarage(body)
            .enqueue(object : Callback<String> {
                override fun onResponse(
                    call: Call<String>,
                    stringResponse: Response<String>
                ) {
                    ProgressHelper.getInstance()
                        .hideProgress(this@AddNewGarageActivity)
                    if (stringResponse.isSuccessful) {
                        val jsonResponse: JsonFieldReader = JsonFieldReader(stringResponse.body())
                        // StatusRemark holds a nested JSON string, so it is parsed a second time
                        // to reach the garage fields.
                        val objects: Any = jsonResponse.get("StatusRemark")
                        val jsonObject = JsonFieldReader(objects.toString())
                        // The ID is rejected when it prints as "null" or is empty. Both cases fall
                        // through to the generic toast.
                        if (!jsonObject.get("GarageID").toString().equals("null") && !TextUtils.isEmpty(
                                jsonObject.get("GarageID").toString()
                            )
                        ) {
                            garageId = jsonObject.getString("GarageID")
                            val shp =
                                getSharedPreferences("demopref", MODE_PRIVATE)
                            // The ID is stored before the dialog appears, so it is kept even if
                            // the user never taps OK.
                            shp.edit().putString("USER_GARAGE_ID", garageId).apply()
                            val alertDialog =
                                AlertDialog.Builder(this@AddNewGarageActivity).create()
                            alertDialog.setTitle(getString(R.string.garage_added_title))
                            alertDialog.setMessage(msg)
                            alertDialog.setIcon(R.mipmap.ic_launcher)
                            alertDialog.setButton(
                                "OK"
                            ) { dialog, which ->
                                val intent = Intent()
                                intent.putExtra("garageId", jsonObject.getString("GarageID"))
                                intent.putExtra("garageName", jsonObject.getString("GarageName"))
                                intent.putExtra("garageEmail", jsonObject.getString("GarageEmail"))
                                setResult(RESULT_OK, intent)
                                finish()
                                dialog.dismiss()
                            }
                            alertDialog.show()
                        } else {
                            Toast.makeText(
                                applicationContext,
                                "Something went wrong! Please try again.",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } else {
                        Toast.makeText(
                            applicationContext,
                            stringResponse.message(),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

                override fun onFailure(call: Call<String>, t: Throwable) {
                    ProgressHelper.getInstance()
                        .hideProgress(this@AddNewGarageActivity)
                    Toast.makeText(applicationContext, t.message, Toast.LENGTH_LONG).show()
                    Log.e("TAG", "" + t.message)
                }
            })
    }
}
