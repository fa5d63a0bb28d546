package com.baseflow.geolocator.errors;

/**
 * Stand-in for the geolocator plug-in's error codes.
 */
public enum ErrorCodes {
    activityMissing,
    errorWhileAcquiringPosition,
    locationServicesDisabled,
    permissionDefinitionsNotFound,
    permissionDenied,
    permissionRequestInProgress
}
