// Stand-in for Firebase JobDispatcher's JobParameters (not served here): the job being run.
package com.firebase.jobdispatcher;

/**
 * Empty; the real type gives the job's tag and extras.
 */
public class JobParameters {
}
