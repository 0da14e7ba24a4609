package app.retry;

import java.math.BigDecimal;
import java.math.BigInteger;

public class RetryBackoff {

    private long initialDelay = 100;
    private long maxDelay = 10 * 1000;
    private int multiplier = 2;
    private double jitter;

    private int attempts;

    /**
     * Returns the delay for the currently configured number of attempts, randomized by the jitter
     * and capped at the maximum delay.
     * Increases by 1 the number of attempts.
     * 
     * @return the calculated delay
     */
    public long nextDelay() {
        // BigInteger keeps initialDelay * multiplier^attempts from overflowing a long however many
        // attempts pass; attempts is read before the increment, so the first call gives
        // initialDelay.
        BigInteger delay = BigInteger.valueOf(initialDelay).multiply(BigInteger.valueOf(multiplier).pow(attempts++));
        if (this.jitter != 0) {
            double d = Math.random();
            BigInteger change = BigDecimal.valueOf(d).multiply(BigDecimal.valueOf(jitter)).multiply(new BigDecimal(delay)).toBigInteger();
            // The tenths digit of the same random draw picks the sign: even subtracts the change,
            // odd adds it.
            if (((int) Math.floor(d * 10)) % 2 == 0) {
                delay = delay.subtract(change);
            } else {
                delay = delay.add(change);
            }
        }
        // With the defaults, the eighth call computes 100 * 2^7 = 12800 and returns 10000.
        return delay.min(BigInteger.valueOf(maxDelay)).longValue();
    }

    public int getAttempts() {
        return attempts;
    }

    public void reset() {
        this.attempts = 0;
    }

    public RetryBackoff setJitter(double jitter) {
        this.jitter = jitter;
        return this;
    }

    public RetryBackoff setMaxDelay(long maxDelay) {
        this.maxDelay = maxDelay;
        return this;
    }

    public RetryBackoff setInitialDelay(long initialDelay) {
        this.initialDelay = initialDelay;
        return this;
    }
}
