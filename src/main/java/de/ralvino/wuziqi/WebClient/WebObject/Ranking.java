/*
 * Immutable reply to getPlayerRanking. It holds two integers, rank and startRank, plus exactly
 * five name and score pairs in fixed fields rank0 through rank4 rather than a collection, so the
 * number of entries cannot vary without changing the class.
 */
package de.ralvino.wuziqi.WebClient.WebObject;

public class Ranking {
    public final int rank;
    public final int startRank;
    public final String rank0Name;
    public final float rank0Score;
    public final String rank1Name;
    public final float rank1Score;
    public final String rank2Name;
    public final float rank2Score;
    public final String rank3Name;
    public final float rank3Score;
    public final String rank4Name;
    public final float rank4Score;

    /**
     * Copies each argument into the field at the matching position without validation. Any of the
     * names may be null, while ranks and scores, being primitives, cannot.
     */
    public Ranking(
            int aRank,
            int aStartRank,
            String aRank0Name,
            float aRank0Score,
            String aRank1Name,
            float aRank1Score,
            String aRank2Name,
            float aRank2Score,
            String aRank3Name,
            float aRank3Score,
            String aRank4Name,
            float aRank4Score)
    {
        rank = aRank;
        startRank = aStartRank;
        rank0Name = aRank0Name;
        rank0Score = aRank0Score;
        rank1Name = aRank1Name;
        rank1Score = aRank1Score;
        rank2Name = aRank2Name;
        rank2Score = aRank2Score;
        rank3Name = aRank3Name;
        rank3Score = aRank3Score;
        rank4Name = aRank4Name;
        rank4Score = aRank4Score;
    }
}
