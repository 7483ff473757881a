/*
 * Forwards each click on the survey dialog's views to ClaimSurveyFragment.handleDialogClick,
 * passing the fragment, the dialog and its widgets, three mutable Ref.IntRef holders shared across
 * clicks, and the clicked view.
 */
package app.investigate

import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner
import kotlin.jvm.internal.Ref

class DialogClickListener(
    val fragment: ClaimSurveyFragment, val spinner: Spinner, val reasonButton: Button,
    val spinnerLayout: LinearLayout, val okButton: Button, val cancelButton: Button,
    val resetButton: Button, val submitButton: Button, val closeButton: Button,
    val dialog: Dialog, val chosenPosition: Ref.IntRef, val typeChosen: Ref.IntRef,
    val typeListOpen: Ref.IntRef
) : View.OnClickListener {
    override fun onClick(v: View?) {
        ClaimSurveyFragment.handleDialogClick(
            fragment, spinner, reasonButton, spinnerLayout, okButton, cancelButton, resetButton,
            submitButton, closeButton, dialog, chosenPosition, typeChosen, typeListOpen, v
        )
    }
}
