/*
 * Twelve independent flags, one per photo tile, each with a getter and a setter. Nothing ties one
 * flag to another, and each flag starts false, as Java boolean fields do, until its setter is
 * called.
 */
package capture;

/**
 * Which of the claim checklist's photo tiles have a stored photo; kept by CaptureImage for the
 * screen's lifetime only.
 */
public class ImageCaptureState {
    /**
     * Nothing here is persisted: a new instance reports every tile as not captured, so the caller
     * must set the flags again after creating it anew.
     */
    private boolean front, frontLeft, frontRight, regNo, chassis, odometer;
    private boolean backRight, right, back, backLeft, left, fWindshield;

    /**
     * Each getter only returns its flag and each setter overwrites it, so passing false marks a
     * tile as not captured again.
     */
    public boolean isFrontCaptured() { return front; }
    public void setFrontCaptured(boolean captured) { front = captured; }
    public boolean isFrontLeftCaptured() { return frontLeft; }
    public void setFrontLeftCaptured(boolean captured) { frontLeft = captured; }
    public boolean isFrontRightCaptured() { return frontRight; }
    public void setFrontRightCaptured(boolean captured) { frontRight = captured; }
    public boolean isRegNoCaptured() { return regNo; }
    public void setRegNoCaptured(boolean captured) { regNo = captured; }
    public boolean isChassisCaptured() { return chassis; }
    public void setChassisCaptured(boolean captured) { chassis = captured; }
    public boolean isOdometerCaptured() { return odometer; }
    public void setOdometerCaptured(boolean captured) { odometer = captured; }
    public boolean isBackRightCaptured() { return backRight; }
    public void setBackRightCaptured(boolean captured) { backRight = captured; }
    public boolean isRightCaptured() { return right; }
    public void setRightCaptured(boolean captured) { right = captured; }
    public boolean isBackCaptured() { return back; }
    public void setBackCaptured(boolean captured) { back = captured; }
    public boolean isBackLeftCaptured() { return backLeft; }
    public void setBackLeftCaptured(boolean captured) { backLeft = captured; }
    public boolean isLeftCaptured() { return left; }
    public void setLeftCaptured(boolean captured) { left = captured; }
    public boolean isFWindshieldCaptured() { return fWindshield; }
    public void setFWindshieldCaptured(boolean captured) { fWindshield = captured; }
}
