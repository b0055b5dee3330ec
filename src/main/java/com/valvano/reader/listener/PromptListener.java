package com.valvano.reader.listener;

/**
 * Prompts of the face match screen: the user blinks, then smiles. onStep reports the indicator
 * state to draw.
 */
public interface PromptListener {
    void onEyeBlink();

    void onSmile();

    void onStep(int step);
}
