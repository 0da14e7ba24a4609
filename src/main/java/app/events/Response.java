package app.events;

/**
 * Message codes under which ConnectionManager hands on the replies SC, GPGC and CNS.
 */
public class Response {
    // SC: to the table screen; no other code uses 2095.
    public static final int GET_SCRATCH_LIST_RESPONSE = 2095;
    // GPGC: the login screen reads it as MessageCodes.SIGNATURE_CODE.
    public static final int GPGC = 2057;
    // CNS (asked for by ServerEvents.sendGetCoinPlans): the coin-plan list that CoinStore
    // reads as MessageCodes.coinPlanList.
    public static final int CNS = 2059;
}
