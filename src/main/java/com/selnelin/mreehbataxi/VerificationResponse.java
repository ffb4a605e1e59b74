package com.selnelin.mreehbataxi;

/**
 * Body type of ApiService.addVerification (verification/add-verifee); no screen calls it.
 */
public class VerificationResponse {
}
