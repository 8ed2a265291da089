/** The state of the run's random generator (a 48-bit linear congruential one, stepped in GameScreen). */
public final class Rng
{
    public static long seed;
    public static boolean seeded;
}
