package logging;

/** Kind of a recorded error. */
public enum ErrorCategory { SERVICE_CONNECTION_ERROR }
