/*
 * Shows a claim's progress as a column of checkboxes, one per tracking step, and lets the user
 * record a further step through a spinner, a date picker, a time picker and a submit button.
 * onCreate reads the claim's status history and details, ticks and dates the completed steps,
 * greys out steps that the claim's flags rule out, and fills the spinner from a filtered status
 * list. Picking a step in the spinner opens the date picker; its callback stores day, month and
 * year on the dialog and then opens the time picker, which stores the time. The button checks step
 * order, builds the date strings, compares them with previousDate and passes the step to
 * ClaimOtpHandler. Step 6 skips the pickers and calls requestOtp with the current time, so for
 * every other step both pickers must finish before the button can save.
 */
package app.dialog

import app.claim.data.ClaimDataHelper
import app.claim.data.ClaimDatabaseHelper
import app.claim.model.Claim
import app.claim.model.ClaimStatus
import app.claims2.ClaimOtpHandler
import app.util.DateFormatUtils
import app.util.DeviceUtils
import app.util.DialogHelper
import app.util.StatusListLoader
import com.minolia.ottobuddy.R
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.Spinner
import android.widget.TimePicker
import android.widget.Toast
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Wraps one Claim. The date and time fields are written by the companion picker callbacks through
 * the setters and read when the button is pressed.
 */
class ClaimTrackerDialog(context: Context, claim: Claim) : Dialog(context){
    /**
     * Zero means not picked yet, and the button refuses to save while day, month or year is 0.
     * month is stored as 1 to 12.
     */
    private var month = 0
    private var day = 0
    private var year = 0
    /**
     * Set while rendering history to the stored date of a completed step, in "dd/MM/yyyy HH:mm"
     * form. A newly saved step other than step 1 must fall strictly after it.
     */
    private var previousDate: String? = null
    /**
     * Set by onTimeSet as hour:minute without zero padding, so 9 and 5 give "9:5". It stays null
     * until the time picker returns and keeps its value across later picks.
     */
    private var time: String? = null
    /**
     * Seed the time picker's initial hour and minute through getHour and getMinute. Nothing in
     * this class assigns them, so the picker opens at 0:00.
     */
    private var hour = 0
    private var minute = 0

    private val claim: Claim
    /**
     * The step last picked in the spinner; the button handler and the picker callbacks read it.
     */
    private var selectedStep: ClaimStatus? = null
    /**
     * Ids of the steps already in the claim's history, kept in the same order as that history list
     * so that indexOf on an id finds the row for that step.
     */
    private var completedStepIds = ArrayList<Int>()
    /**
     * lateinit: assigned in onCreate and reset to position 0 by the cancel callbacks and the
     * button's error paths.
     */
    private lateinit var spinner: Spinner


    init {
        this.claim = claim
    }
    fun getHour(): Int {
        return hour
    }

    fun getMinute(): Int {
        return minute
    }

    fun getSelectedStep(): ClaimStatus? {
        return selectedStep
    }

    fun getSpinner(): Spinner {
        return spinner
    }

    fun setDay(day: Int) {
        this.day = day
    }

    fun setMonth(month: Int) {
        this.month = month
    }

    fun setYear(year: Int) {
        this.year = year
    }

    fun setTime(time: String) {
        this.time = time
    }

    fun setSelectedStep(selectedStep: ClaimStatus?) {
        this.selectedStep = selectedStep
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_status_tracker)
        // Status history rows come from ClaimDatabaseHelper and claim details come from
        // ClaimDataHelper; both are looked up by claimNo.
        val appLogDB = ClaimDatabaseHelper(context!!)
        val surveyCheckBox = findViewById<CheckBox>(R.id.neg_survey)
        val claimlodgedCheckBox = findViewById<CheckBox>(R.id.claim_lodged)
        val reportCheckbox = findViewById<CheckBox>(R.id.report)
        val late_vehicle = findViewById<CheckBox>(R.id.late_vehicle)
        val repair_approved_checkBox = findViewById<CheckBox>(R.id.repair_approved_checkBox)
        val serviceStation_checkBox = findViewById<CheckBox>(R.id.serviceStation_checkBox)
        val repair_complete = findViewById<CheckBox>(R.id.repair_complete)
        val claimStatusHistoryList = appLogDB.getClaimStatusHistory(claim!!.claimNo)
        val claimDetails = ClaimDataHelper(context).findClaimByNo(claim!!.claimNo)

        spinner = findViewById(R.id.claimStatus_list)
        // Rebuilt on each onCreate with one entry per history row, in the history's order.
        completedStepIds = ArrayList<Int>()
        for (c in claimStatusHistoryList) {
            completedStepIds.add(c.id);
        }
        val btn_d = findViewById<Button>(R.id.btn_d)
        // A permanentFlag of "Y" clears, locks and greys the survey (step 1) and lodged (step 6)
        // boxes, and gives the report box the darker text colour.
        val flagPermanenet = claimDetails.permanentFlag == "Y"
        if (flagPermanenet) {
            surveyCheckBox.setChecked(false)
            claimlodgedCheckBox.setChecked(false)
            surveyCheckBox.setClickable(false)
            claimlodgedCheckBox.setClickable(false)
            reportCheckbox.setTextColor(context!!.resources.getColor(R.color.writing_dark, null))
            surveyCheckBox.setTextColor(context!!.resources.getColor(R.color.progress_background, null))
            claimlodgedCheckBox.setTextColor(context!!.resources.getColor(R.color.progress_background, null))
        }

        // When vehicleRegDisplay is not "Y", the boxes for steps 3 and 4 are unchecked, locked and
        // greyed. A matching history entry later in onCreate can still tick them.
        val reportFlag = claimDetails.vehicleRegDisplay == "Y"
        if(!reportFlag){
            late_vehicle.setChecked(false)
            late_vehicle.setClickable(false)
            late_vehicle.setTextColor(context!!.resources.getColor(R.color.progress_background, null))
            repair_approved_checkBox.setChecked(false)
            repair_approved_checkBox.setClickable(false)
            repair_approved_checkBox.setTextColor(context!!.resources.getColor(R.color.progress_background, null))
        }

        // The spinner offers only the steps that StatusListLoader keeps after applying both flags,
        // the completed ids and vehicleNotReported.
        val statusList = StatusListLoader(context!!)
            .getFilteredStatusList(flagPermanenet, completedStepIds, reportFlag, claimDetails!!.vehicleNotReported)
        if (statusList.size > 1) {
            Log.i("test ClaimStatusName",statusList[1].name)
            Log.i("test ClaimStatusID",statusList[1].id.toString() + "")
        }
        val adapter =
            ArrayAdapter<ClaimStatus>(context!!, android.R.layout.simple_spinner_dropdown_item, statusList)
        spinner.setAdapter(adapter)

        // With one entry or fewer there is nothing to pick beyond the first entry, so the spinner
        // and the button are hidden and no step can be submitted.
        if(statusList.size <= 1){
            spinner.setVisibility(View.GONE)
            btn_d.setVisibility(View.GONE)
        }

        spinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, i: Int, l: Long) {
                // The pick is stored first, so selectedStep is set even for ids 0 and 6, which
                // open no picker.
                selectedStep = adapterView.getItemAtPosition(i) as ClaimStatus
                if (getSelectedStep()?.id != 0 && getSelectedStep()?.id != 6) {
                    // The picker starts on today's date. These locals shadow the fields, which
                    // only the picker callback updates.
                    val c = Calendar.getInstance()
                    val year = c.get(Calendar.YEAR)
                    val month = c.get(Calendar.MONTH)
                    val day = c.get(Calendar.DAY_OF_MONTH)
                    var datePickerDialog: DatePickerDialog
                    datePickerDialog = DatePickerDialog(
                            context!!,
                            { datePicker, year, month, day: Int ->
                                onDateSet(
                                    this@ClaimTrackerDialog,
                                    datePicker,
                                    year,
                                    month,
                                    day
                                )
                            }, year, month, day
                        )

                    // the first step may only be dated from today on, the others up to today
                    if ((adapterView.getItemAtPosition(i) as ClaimStatus).id == 1) {
                        datePickerDialog.datePicker.minDate = Date().time
                    } else {
                        datePickerDialog.datePicker.maxDate = Date().time
                    }
                    // CANCEL resets the spinner to position 0 through onDateCancel and leaves the
                    // day, month and year from any earlier pick in place.
                    datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL") { dialog: DialogInterface, which: Int -> onDateCancel(this@ClaimTrackerDialog, dialog, which) }
                    datePickerDialog.show()

                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        })


        // Checks the selected step's order first. It then either handles ids 0 and 6 at once, or
        // validates the picked date and time and saves the step.
        btn_d.setOnClickListener { view ->

            if (selectedStep?.id == 1) {
                // search for next id
                if (completedStepIds.contains(selectedStep!!.id+1)) {
                    // Steps 1, 2, 6 and 7 are refused once the step with the next id is in the
                    // history; for example, picking 2 when 3 is done shows the "already done"
                    // toast.
                    Toast.makeText(context, selectedStep!!.name + " is already done!", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
            } else if (selectedStep?.id == 2) {
                if (completedStepIds.contains(selectedStep!!.id+1)) {
                    Toast.makeText(context, selectedStep!!.name + " is already done!", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
            } else if (selectedStep?.id == 6) {
                if (completedStepIds.contains(selectedStep!!.id+1)) {
                    Toast.makeText(context, selectedStep!!.name + " is already done!", Toast.LENGTH_SHORT)
                        .show()
                    return@setOnClickListener
                }
            } else if (selectedStep?.id == 7) {
                if (completedStepIds.contains(selectedStep!!.id+1)) {
                    Toast.makeText(context, selectedStep!!.name + " is already done!", Toast.LENGTH_SHORT)
                        .show()
                    return@setOnClickListener
                }
            } else {
                // Every other id needs the id below it done: picking 4 when 3 is not in
                // completedStepIds shows the order message and stops.
                if (!completedStepIds.contains(selectedStep!!.id-1)) {
                    Toast.makeText(context, "Please follow tracking order!", Toast.LENGTH_SHORT)
                        .show()
                    return@setOnClickListener
                }
            }

            // Ids 0 and 6 skip the date fields. Only 6 does anything here; 0 ends with no action.
            if (getSelectedStep()?.id ==0 || getSelectedStep()?.id == 6){

                if(selectedStep?.id == 6){
                    // Step 6 is stamped with the current device time in "dd/MM/yyyy HH:mm" instead
                    // of a picked date.
                    val timeStamp= SimpleDateFormat("dd/MM/yyyy HH:mm").format(Calendar.getInstance().time);
                    selectedStep?.statusUpdatedOn = timeStamp
                    // Without a network the dialog stays open and shows an alert. With one, the
                    // dialog is dismissed before the OTP request starts.
                    if (DeviceUtils.isNetworkAvailable(context)) {
                        // post data
                        dismiss()
                        var otpHandler = ClaimOtpHandler(context, claim, selectedStep, timeStamp);
                        otpHandler.requestOtp();
                    } else {
                        DialogHelper.getInstance().showAlert(context, "Please check internet connection")
                    }
                }

            }else{
                // The dialog is dismissed before the field checks, so the error toasts below
                // appear after it has closed.
                dismiss()

                // Each nested check shows its own toast and resets the spinner. Day, month, year
                // and time must all be set to reach the save.
                if(day != 0) {
                    var date =  day.toString() +""
                    var reportDate =  day.toString() +""

                    if(month != 0) {
                        // Two strings are built side by side: date for ClaimOtpHandler as
                        // d-Mon-yyyy time, and reportDate as d/M/yyyy time. Day 5, month 3, year
                        // 2024 and time "14:30" give "5-", the first three letters of
                        // getMonthName(3) and "-2024 14:30", plus "5/3/2024 14:30".
                        date = "$date-${DateFormatUtils.getMonthName(month).substring(0, 3)}"
                        reportDate = "$reportDate/$month"

                        if(year != 0) {
                            date = "$date-$year"
                            reportDate = "$reportDate/$year"

                            if (time != null) {
                                date = "$date $time"
                                reportDate = "$reportDate $time"
                                // The step carries reportDate, the slash form, while the handler
                                // receives date.
                                selectedStep?.statusUpdatedOn = reportDate
                                if (DeviceUtils.isNetworkAvailable(context)) {
                                    // post data
                                    try {
                                        // The parse exists only for the comparison with
                                        // previousDate. A string that will not parse lands in the
                                        // catch, and nothing is saved.
                                        val selectedReportDate = SimpleDateFormat("dd/MM/yyyy HH:mm").parse(reportDate)
                                        // Step 1 is saved without the previousDate check; its
                                        // allowed range comes from the date picker instead.
                                        if(selectedStep?.id == 1){
                                            var otpHandler = ClaimOtpHandler(context, claim, selectedStep, date);
                                            otpHandler.saveClaimTracker();
                                        }else{
                                            // Other steps must be strictly later than the last
                                            // rendered history date. An equal time is refused with
                                            // an alert naming that date.
                                            if(previousDate==null || selectedReportDate.after(SimpleDateFormat("dd/MM/yyyy HH:mm").parse(
                                                    previousDate
                                                ))){
                                                var otpHandler = ClaimOtpHandler(context, claim, selectedStep, date);
                                                otpHandler.saveClaimTracker();
                                            }else{
                                                DialogHelper.getInstance()
                                                    .showAlert(
                                                        context,
                                                        selectedStep?.name + " updation is not allowed before " + previousDate
                                                    );
                                            }
                                        }

                                    } catch (e: ParseException) {
                                        e.printStackTrace()
                                    }
                                } else {
                                    DialogHelper.getInstance().showAlert(context, "Please check internet connection")
                                }

                            }else{
                                spinner.setSelection(0)
                                Toast.makeText(context, "Please select valid time.", Toast.LENGTH_SHORT).show()
                            }

                        }else{
                            spinner.setSelection(0)
                            Toast.makeText(context, "Please select valid year.", Toast.LENGTH_SHORT).show()
                        }

                    }else{
                        spinner.setSelection(0)
                        Toast.makeText(context, "Please select valid Month.", Toast.LENGTH_SHORT).show()
                    }

                }else{
                    spinner.setSelection(0)
                    Toast.makeText(context, "Please select valid Date.", Toast.LENGTH_SHORT).show()
                }

            }
        }



        // set status list label
        val claimStatus: List<ClaimStatus> =
            StatusListLoader(context!!).getStatusList()
        // Labels every box from the full, unfiltered status list and locks it. The ids map to
        // boxes as 1 survey, 6 lodged, 2 report, 3 late vehicle, 4 repair approved, 5 service
        // station and 7 repair complete.
        for (c in claimStatus) {
            if (c.id == 1) {
                surveyCheckBox.setText(c.name);
                surveyCheckBox.setClickable(false)
            }
            if (c.id == 6) {
                claimlodgedCheckBox.setText(c.name);
                claimlodgedCheckBox.setClickable(false)
            }
            if (c.id == 2) {
                reportCheckbox.setText(c.name);
                reportCheckbox.setClickable(false)
            }
            if (c.id == 3) {
                late_vehicle.setText(c.name)
                late_vehicle.setClickable(false)
            }
            if (c.id == 4) {
                repair_approved_checkBox.setText(c.name)
                repair_approved_checkBox.setClickable(false)
            }
            if (c.id == 5) {
                serviceStation_checkBox.setText(c.name)
                serviceStation_checkBox.setClickable(false)
            }
            if (c.id == 7) {
                repair_complete.setText(c.name)
                repair_complete.setClickable(false)
            }
        }

        // set status history
        if (completedStepIds.contains(1)) {
            // indexOf finds the matching history row because completedStepIds was filled in
            // history order. If an id appears twice, the first row is used.
            val index = completedStepIds.indexOf(1)
            // statusUpdatedOn is split on "/", so "05/03/2024 14:30" gives "05", "03" and "2024
            // 14:30". The first two parts go through toInt, and the label becomes the name, a line
            // break and "5,", then getMonthName(3) and " 2024 14:30".
            if (claimStatusHistoryList.get(index).statusUpdatedOn!!.length != 0) {
                val split = claimStatusHistoryList.get(index).statusUpdatedOn!!.split("/").toTypedArray()
                val monthName: String = DateFormatUtils.getMonthName(split[1].toInt())
                surveyCheckBox.setText(claimStatusHistoryList.get(index).name + " \n" + split[0].toInt() + "," + monthName + " " + split[2]);
                // Each completed step with a date overwrites previousDate. The blocks run in the
                // order 1, 6, 2, 3, 4, 5, 7, so the value left is from the last of those that has
                // a date.
                previousDate = claimStatusHistoryList.get(index).statusUpdatedOn
            } else {
                surveyCheckBox.setText(claimStatusHistoryList.get(index).name);
            }
            surveyCheckBox.setChecked(true)
            surveyCheckBox.setClickable(false)
        }
        // Step 6 gets the same rendering, and so do steps 2, 3, 4, 5 and 7 below; only the label
        // spacing and the log calls differ.
        if (completedStepIds.contains(6)) {
            val index = completedStepIds.indexOf(6)
            if (claimStatusHistoryList.get(index).statusUpdatedOn!!.length != 0) {
                val split = claimStatusHistoryList.get(index).statusUpdatedOn!!.split("/").toTypedArray()
                val monthName: String = DateFormatUtils.getMonthName(split[1].toInt())
                Log.e("TAG", "Data ===" + claimStatusHistoryList.get(index).name + "\n " + split[0].toInt() +
                            "," + monthName + " " + split[2])
                claimlodgedCheckBox.setText(claimStatusHistoryList.get(index).name + "\n " + split[0].toInt() +
                            "," + monthName + " " + split[2])
                previousDate = claimStatusHistoryList.get(index).statusUpdatedOn
            } else {
                claimlodgedCheckBox.setText(claimStatusHistoryList.get(index).name);
            }
            claimlodgedCheckBox.setChecked(true)
            claimlodgedCheckBox.setClickable(false)
        }

        if (completedStepIds.contains(2)) {
            val index = completedStepIds.indexOf(2)
            if (claimStatusHistoryList.get(index).statusUpdatedOn!!.length != 0) {
                val split = claimStatusHistoryList.get(index).statusUpdatedOn!!.split("/").toTypedArray()
                val monthName: String = DateFormatUtils.getMonthName(split[1].toInt())
                reportCheckbox.setText(
                        claimStatusHistoryList.get(index).name + "\n " + split[0].toInt() +
                                "," + monthName + " " + split[2]
                );
                previousDate = claimStatusHistoryList.get(index).statusUpdatedOn

            } else {
                reportCheckbox.setText(claimStatusHistoryList.get(index).name)
            }
            reportCheckbox.setChecked(true)
            reportCheckbox.setClickable(false)

        }

        if (completedStepIds.contains(3)) {
            val index = completedStepIds.indexOf(3)
            if (claimStatusHistoryList.get(index).statusUpdatedOn!!.length != 0) {
                val split = claimStatusHistoryList.get(index).statusUpdatedOn!!.split("/").toTypedArray()
                val monthName: String = DateFormatUtils.getMonthName(split[1].toInt())
                late_vehicle.setText(
                    claimStatusHistoryList.get(index).name + " \n" +
                            split[0].toInt()+ "," + monthName + " " + split[2]
                );
                previousDate = claimStatusHistoryList.get(index).statusUpdatedOn

            } else {
                late_vehicle.setText(claimStatusHistoryList.get(index).name)
            }
            late_vehicle.setChecked(true)
            late_vehicle.setClickable(false)
        }

        if (completedStepIds.contains(4)) {
            val index = completedStepIds.indexOf(4)
            if (claimStatusHistoryList.get(index).statusUpdatedOn!!.length != 0) {
                val split = claimStatusHistoryList.get(index).statusUpdatedOn!!.split("/").toTypedArray()
                val monthName: String = DateFormatUtils.getMonthName(split[1].toInt())
                Log.e("TAG", "Data ===" + claimStatusHistoryList.get(index).name + "\n " + split[0].toInt() +
                            "," + monthName + " " + split[2])
                repair_approved_checkBox.setText(
                    claimStatusHistoryList.get(index).name + "\n " + split[0].toInt() +
                            "," +  monthName + " " + split[2]
                );
                previousDate = claimStatusHistoryList.get(index).statusUpdatedOn

            } else {
                repair_approved_checkBox.setText(claimStatusHistoryList.get(index).name)
            }
            repair_approved_checkBox.setChecked(true);
            repair_approved_checkBox.setClickable(false)
        }else{
            // Without step 4, the service station box is unchecked, locked and greyed. The step 5
            // block after it still ticks the box if 5 is in the history.
            serviceStation_checkBox.setChecked(false)
            serviceStation_checkBox.setClickable(false)
            serviceStation_checkBox.setTextColor(context!!.resources.getColor(R.color.progress_background, null))
        }

        if (completedStepIds.contains(5)) {
            val index = completedStepIds.indexOf(5)

            if (claimStatusHistoryList.get(index).statusUpdatedOn!!.length != 0) {
                val split = claimStatusHistoryList.get(index).statusUpdatedOn!!.split("/").toTypedArray()
                val monthName: String = DateFormatUtils.getMonthName(split[1].toInt())
                Log.e("TAG", "Data ===" + claimStatusHistoryList.get(index).name + "\n " + split[0].toInt() +
                            "," + monthName + " " + split[2])
                serviceStation_checkBox.setText(
                    claimStatusHistoryList.get(index).name + " \n" + split[0].toInt() + "," + monthName + " " + split[2]);
                previousDate = claimStatusHistoryList.get(index).statusUpdatedOn

            } else {
                serviceStation_checkBox.setText(claimStatusHistoryList.get(index).name);
            }
            serviceStation_checkBox.setChecked(true);
            serviceStation_checkBox.setClickable(false)
        }
        // Step 7 runs last, so its date, when present, is the previousDate that a new step must
        // follow.
        if (completedStepIds.contains(7)) {
            val index = completedStepIds.indexOf(7)

            if (claimStatusHistoryList.get(index).statusUpdatedOn!!.length != 0) {
                val split = claimStatusHistoryList.get(index).statusUpdatedOn!!.split("/").toTypedArray()
                val monthName: String = DateFormatUtils.getMonthName(split[1].toInt())
                Log.e("TAG", "Data ===" + claimStatusHistoryList.get(index).name + "\n " + split[0].toInt() +
                            "," + monthName + " " + split[2])
                repair_complete.setText(
                    claimStatusHistoryList.get(index).name + " \n" + split[0].toInt() + "," + monthName + " " + split[2]);
                previousDate = claimStatusHistoryList.get(index).statusUpdatedOn

            } else {
                repair_complete.setText(claimStatusHistoryList.get(index).name);
            }
            repair_complete.setChecked(true);
            repair_complete.setClickable(false)
        }
    }

    /**
     * The picker callbacks receive the dialog as an argument and write back through its setters
     * and its spinner.
     */
    companion object {

        private fun onTimeSet(
            dialog: ClaimTrackerDialog, timePicker: TimePicker?,
            hour: Int, minute: Int
        ) {
            dialog.setTime("$hour:$minute")
        }

        private fun onTimeCancel(dialog: ClaimTrackerDialog, dialog_: DialogInterface, which: Int) {
            // Only the negative button acts. The spinner goes back to position 0, while day,
            // month, year and time keep whatever values they already had.
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                dialog.spinner.setSelection(0)
            }
        }

        /**
         * DatePicker months are zero-based. Adding 1 stores months 1 to 12, which the button uses
         * both in "d/M/yyyy" and as the getMonthName argument. A picked date is always
         * followed by the time picker.
         */
        private fun onDateSet(
            dialog: ClaimTrackerDialog, datePicker: DatePicker?,
            year: Int, month: Int, day: Int
        ) {
            dialog.setMonth(month + 1)
            dialog.setDay(day)
            dialog.setYear(year)
            // The time picker opens at getHour and getMinute in 24-hour mode. Its result reaches
            // the time field only through onTimeSet.
            val timePickerDialog = TimePickerDialog(
                dialog.context, { timePicker, hour, minute ->
                    onTimeSet(
                        dialog,
                        timePicker,
                        hour,
                        minute
                    )
                },
                dialog.getHour(),
                dialog.getMinute(),
                true
            )
            // Cancelling the time picker leaves the freshly set day, month and year in place but
            // no new time.
            timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL") { dialog_: DialogInterface, which: Int ->
                onTimeCancel(
                    dialog,
                    dialog_,
                    which
                )
            }
            timePickerDialog.show()
        }

        private fun onDateCancel(dialog: ClaimTrackerDialog, dialog_: DialogInterface, which: Int) {
            // Reached from the date picker's CANCEL button; resetting the spinner is its only
            // effect.
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                dialog.spinner.setSelection(0)
            }
        }

    }
}
