/*
 * Bundles a garage's name, contact, address and reachability details into one value.
 */
package com.minolia.ottobuddy.model

/**
 * Every field is a required non-null String, and data-class equality compares all of them
 * together.
 */
data class CreateNonCashlessGaragRequest(var GarageAddress : String,
                                         var GarageCity : String,
                                         var GarageEmail: String,
                                         var GarageMobileNo:String,
                                         var GarageName: String,
                                         var GarageState: String,
                                         var ContactName:String)
