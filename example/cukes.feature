Feature: Cukes

  Scenario: Keep some cukes
    Given I have 5 cukes
    Then I have 5 cukes left

  Scenario: Start with none
    Then I have 0 cukes left
    Given I have 3 cukes
    When I eat 2 cukes
    Then I have 1 cukes left
