package com.obvolia.ringtonemanager.entity;

import java.io.Serializable;

/**
 * Base of the entities, which travel in Intents and Bundles.
 */
public class BaseBean implements Serializable {
}
