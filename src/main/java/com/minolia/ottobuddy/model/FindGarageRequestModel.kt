/*
 * Carries a state, city and mobile number, each a required non-null String.
 */
package com.minolia.ottobuddy.model

data class FindGarageRequestModel(var GarageState: String,
                                  var GarageCity: String,
                                  var GarageMobileNo:String)
