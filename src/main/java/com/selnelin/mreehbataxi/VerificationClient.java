package com.selnelin.mreehbataxi;

/**
 * One entry of VerificationAllResponse's clients; no screen reads one.
 */
public class VerificationClient {
}
