/*
 * Holds one provider row, filled setter by setter in ChatService.query and read back by its
 * toValues. id is the key for lookups and updates; internalId holds the SQLite rowid.
 */
package app.provider.api.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An OpenAI-style chat provider: its address, key and model names.
 */
public class Provider {

    private String id;
    private long internalId;
    private String name;
    private String baseUrl;
    private String apiKey;
    /**
     * Starts empty, so getModels is not null for a new Provider.
     */
    private List<String> models = new ArrayList<>();
    private long createdAt;
    private long updatedAt;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getInternalId() {
        return internalId;
    }

    public void setInternalId(long internalId) {
        this.internalId = internalId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public List<String> getModels() {
        // Returns the held list itself, so changes made through it change this provider.
        return models;
    }

    public void setModels(List<String> models) {
        // Copies the list, so a fixed-size list such as the Arrays.asList result from query
        // becomes modifiable, and later changes to the caller's list do not reach this object.
        this.models = new ArrayList<>(models);
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }
}
