/*
 * Stand-in for the cloud pronunciation scorer (see README.md, "Stand-ins"). It can score
 * nothing: on stop it hands back a result of the evaluated text in which every score is 0, shaped
 * as the app reads it.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechEvaluator {

    private String text;
    private EvaluatorListener listener;

    public static SpeechEvaluator createEvaluator(Context context, Object initListener) {
        return new SpeechEvaluator();
    }

    /** Language, audio path and the like: nothing that a scorer of nothing uses. */
    public void setParameter(String key, String value) {
    }

    public void startEvaluating(String text, String params, EvaluatorListener listener) {
        this.text = text;
        this.listener = listener;
        listener.onBeginOfSpeech();
    }

    /**
     * Ends the evaluation started last: calls onResult(result, true) once with
     * {@code <sentence content=.. total_score=..>} holding one {@code <word global_index=i
     * content=w total_score=..>} a word, the words in lower case without punctuation.
     */
    public void stopEvaluating() {
        if (listener == null) {
            return;
        }
        EvaluatorListener l = listener;
        listener = null;
        l.onEndOfSpeech();
        StringBuilder xml = new StringBuilder("<xml_result><read_sentence><rec_paper><read_chapter content=\"")
                .append(escape(text)).append("\"><sentence content=\"").append(escape(text))
                .append("\" total_score=\"0\">");
        int i = 0;
        for (String part : text.split("\\s+")) {
            String word = part.replace('’', '\'').replaceAll("[^\\p{L}\\p{N}']", "").toLowerCase();
            if (!word.isEmpty()) {
                xml.append("<word global_index=\"").append(i++).append("\" content=\"")
                        .append(escape(word)).append("\" total_score=\"0\"/>");
            }
        }
        xml.append("</sentence></read_chapter></rec_paper></read_sentence></xml_result>");
        // Unlike the SDK, which sends recorded speech off and reports the score later through the
        // listener, this calls onResult before stopEvaluating returns, and never calls
        // onVolumeChanged, onEvent or onError.
        l.onResult(new EvaluatorResult(xml.toString()), true);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
