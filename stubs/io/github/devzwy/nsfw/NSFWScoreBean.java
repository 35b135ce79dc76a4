package io.github.devzwy.nsfw;

/** Stand-in for open_nsfw_android's NSFWScoreBean (not served): a frame's two scores. */
public class NSFWScoreBean {
    private final float nsfwScore;
    private final float sfwScore;

    public NSFWScoreBean(float nsfwScore, float sfwScore) {
        this.nsfwScore = nsfwScore;
        this.sfwScore = sfwScore;
    }

    public float getNsfwScore() {
        return nsfwScore;
    }

    public float getSfwScore() {
        return sfwScore;
    }
}
