package com.solnetec.tomtom.tomtombridgeappstore.model;

/**
 * Only two states are tracked, with nothing between start and finish.
 */
public enum LoadingState
{
    STARTED,
    FINISHED
}
