package com.dalvifen.dictbox.service;

/**
 * The floating quick-search bubble of the translator package; OnBoot and LiveTranslationActivity
 * start it in place of ServiceFloating when the app runs under that package.
 */
public class TranslatorServiceFloating extends ServiceFloating {
}
