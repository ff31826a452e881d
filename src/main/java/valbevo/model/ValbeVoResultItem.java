package valbevo.model;

public class ValbeVoResultItem {
}
